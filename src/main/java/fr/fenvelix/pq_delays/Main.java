/*
 * Runs a countdown plugin with one global countdown and one private alarm per player, stored as
 * two parallel lists that a once-per-second scheduler task decrements. The task announces
 * remaining seconds at fixed marks and drops entries when they expire. The same task credits each
 * online player with 5 minutes of play time per 300 ticks of its own counter and saves the config.
 * Commands in onCommand create, overwrite, show or cancel entries, and conv_sjhm renders the
 * stored minutes as French text.
 */
package fr.fenvelix.pq_delays;

import java.util.ArrayList;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener{
	int time=0;
	// ids: "0" for the global countdown or the player's UUID; delays: remaining seconds at the same index
	ArrayList<String> ids = new ArrayList<String>();
	/**
	 * Both lists must always change together, so an index found in ids is valid in delays.
	 */
	ArrayList<Integer> delays = new ArrayList<Integer>();
	public void onEnable() {
		Bukkit.getPluginManager().registerEvents(this, this);
		config_load_create(false);
		// Runs every 20 ticks (one second) on the main server thread, the same thread that runs
		// onCommand and event handlers.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable(){
	           public void run(){
	        	   if(ids.size()>0) {
	        		   // Walking from the end means removing entry i-1 only shifts entries that
	        		   // were already visited.
	        		   int i = ids.size(); 
	        		   while(i>0) {
			        	   // The decrement happens before the checks, so a timer set to 10
			        	   // announces 5 on its fifth tick and expires on its tenth.
			        	   delays.set(i-1, delays.get(i-1)-1);
			        	   // This unbraced if guards the whole chain below, so an offline player's
			        	   // alarm keeps decreasing below zero and is removed only on the first
			        	   // tick after they are online again.
			        	   if(ids.get(i-1).equals("0")||getServer().getPlayer(UUID.fromString(ids.get(i-1)))!=null)
			        	   if(delays.get(i-1)==60) {
			        		   if(ids.get(i-1).equals("0"))
			        			   Bukkit.broadcastMessage("60");
			        		   else
				        		   getServer().getPlayer(UUID.fromString(ids.get(i-1))).sendMessage("(60)");
			        		   }
			        	   else if(delays.get(i-1)==15) {
			        		   if(ids.get(i-1).equals("0"))
			        			   Bukkit.broadcastMessage("15");
			        		   else
				        		   getServer().getPlayer(UUID.fromString(ids.get(i-1))).sendMessage("(15)");
			        		   }
			        	   else if(delays.get(i-1)==5) {
			        		   if(ids.get(i-1).equals("0"))
			        			   Bukkit.broadcastMessage("5");
			        		   else
				        		   getServer().getPlayer(UUID.fromString(ids.get(i-1))).sendMessage("(5)");
			        		   }
			        	   else if(delays.get(i-1)==4) {
			        		   if(ids.get(i-1).equals("0"))
			        			   Bukkit.broadcastMessage("4");
			        		   else
				        		   getServer().getPlayer(UUID.fromString(ids.get(i-1))).sendMessage("(4)");
			        		   }
			        	   else if(delays.get(i-1)==3) {
			        		   if(ids.get(i-1).equals("0"))
			        			   Bukkit.broadcastMessage("3");
			        		   else
				        		   getServer().getPlayer(UUID.fromString(ids.get(i-1))).sendMessage("(3)");
			        		   }
			        	   else if(delays.get(i-1)==2) {
			        		   if(ids.get(i-1).equals("0"))
			        			   Bukkit.broadcastMessage("2");
			        		   else
				        		   getServer().getPlayer(UUID.fromString(ids.get(i-1))).sendMessage("(2)");
			        		   }
			        	   else if(delays.get(i-1)==1) {
			        		   if(ids.get(i-1).equals("0"))
			        			   Bukkit.broadcastMessage("1");
			        		   else
				        		   getServer().getPlayer(UUID.fromString(ids.get(i-1))).sendMessage("(1)");
			        		   }
			        	   else if(delays.get(i-1)<=0) {
			        		   if(ids.get(i-1).equals("0"))
			        			   Bukkit.broadcastMessage("Temps écoulé");
			        		   else
				        		   getServer().getPlayer(UUID.fromString(ids.get(i-1))).sendMessage("(BIP BIP BIP)");
			        		   // ids and delays are removed at the same index to keep the lists
			        		   // aligned.
			        		   ids.remove(i-1);
			        		   delays.remove(i-1);
			        	   }
			        	   i--;
	        		   }
	        	   }
	        	   time++;
	        	   // time reaches 301, gets credited, and drops to 1, so the first credit comes
	        	   // after 301 seconds and the next ones every 300 seconds.
	        	   if(time>300) {
	        		   Bukkit.getOnlinePlayers().forEach((player)->{
	        			   // The stored value counts minutes, which matches the 300-second step,
	        			   // and a missing key reads as 0.
	        			   getConfig().set("players."+player.getUniqueId(), getConfig().getLong("players."+player.getUniqueId())+5);
		        	   });
	        		   time=time-300;
	        		   saveConfig();
	        	   }
	           }
		}, 20, 20);
	}
	
	/**
	 * When gettout is true the file is re-read from disk first. Then any missing message keys are
	 * filled with defaults.
	 */
	public void config_load_create(boolean gettout) {
		int compteurdesbugsstoopid =0;
		if(gettout)
			reloadConfig();
		if(getConfig().getConfigurationSection("players")==null)
			getConfig().createSection("players");
		compteurdesbugsstoopid += test_or_set_config("lang.delayview","§2Temps restant : ",0,false,1);
		compteurdesbugsstoopid += test_or_set_config("lang.delayreset","§6Temps restant : Annulé",0,false,1);
		compteurdesbugsstoopid += test_or_set_config("lang.delayPview","§2Alarme : dans ",0,false,1);
		compteurdesbugsstoopid += test_or_set_config("lang.delayPviewfail","§6Alarme : Aucune",0,false,1);
		compteurdesbugsstoopid += test_or_set_config("lang.delayPreset","§6Alarme : Annulé",0,false,1);
		compteurdesbugsstoopid += test_or_set_config("lang.noaccess","§4Vous n'avez pas acces à cette commande",0,false,1);
		// The file is written only if at least one default was added.
		if(compteurdesbugsstoopid>0) {
			saveConfig();
			System.out.print("[pq_delays] yml edited");
		}
	}
	/**
	 * Returns 1 if it wrote a default and 0 otherwise, so callers can add up changes. typevalue 1,
	 * 2 and 3 select the string, int and boolean default, and anything else stores "error".
	 */
	public int test_or_set_config(String name, String dvs, int dvi,boolean dvb,int typevalue) {
		if(getConfig().get(name)==null) {
			getConfig().set(name, typevalue==1?dvs:typevalue==2?dvi:typevalue==3?dvb:"error");
			return 1;
			}
		return 0;
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command commande, String label, String[] args){
		if(commande.getName().equals("pq_delays")){
			sender.sendMessage("Commandes global: delayset*, delayreset°");
			sender.sendMessage("Commandes privé: delayon, delayview, delayoff");
		}else if(commande.getName().equals("delaytotal")) {
			// Console senders get no reply here.
			if(sender instanceof Player)
				sender.sendMessage(conv_sjhm(getConfig().getLong("players."+((Player)sender).getUniqueId())));
		}else if(commande.getName().equals("delayset")) {
			if(sender.hasPermission("delayset")) {
				if(args.length>0) {
					// A second delayset overwrites the running global countdown instead of adding
					// another.
					if(ids.indexOf("0")<0) {	
						// A non-numeric argument makes parseInt throw before either list is
						// changed.
						delays.add(Integer.parseInt(args[0]));
						ids.add("0");
					}else {
						delays.set(ids.indexOf("0"), Integer.parseInt(args[0]));
					}
					Bukkit.broadcastMessage(getConfig().getString("lang.delayview")+args[0]);
				}else {
					if(ids.indexOf("0")<0) {	
						ids.add("0");
						delays.add(10);
					}else {
						delays.set(ids.indexOf("0"), 10);
					}	
					Bukkit.broadcastMessage(getConfig().getString("lang.delayview")+10);
				}
				
			}else sender.sendMessage(getConfig().getString("lang.noaccess"));
		}else if(commande.getName().equals("delayreset")) {
			if(sender.hasPermission("delayset")) {
				if(ids.indexOf("0")>=0) {	
					// delays is removed first because ids.indexOf("0") still has to find the
					// entry. The int from indexOf selects remove(int index), not remove(Object).
					delays.remove(ids.indexOf("0"));
					ids.remove(ids.indexOf("0"));
				}
				Bukkit.broadcastMessage(getConfig().getString("lang.delayreset"));
				
			} else sender.sendMessage(getConfig().getString("lang.noaccess"));
		}else if(commande.getName().equals("delayon")) {
			if(sender instanceof Player) {
				if(args.length>0) {
					// Each player has at most one alarm, keyed by the UUID string.
					if(ids.indexOf(((Player)sender).getUniqueId().toString())<0) {	
						delays.add(Integer.parseInt(args[0]));
						ids.add( ((Player)sender).getUniqueId().toString());
					}else {
						delays.set(ids.indexOf(((Player)sender).getUniqueId().toString()), Integer.parseInt(args[0]));
					}
					sender.sendMessage(getConfig().getString("lang.delayPview")+args[0]+" secondes");
				}else {
					if(ids.indexOf(((Player)sender).getUniqueId().toString())<0) {	
						ids.add( ((Player)sender).getUniqueId().toString());
						delays.add(10);
					}else {
						delays.set(ids.indexOf(((Player)sender).getUniqueId().toString()), 10);
					}	
					sender.sendMessage(getConfig().getString("lang.delayPview")+10+" secondes");
				}
				
			}else sender.sendMessage(getConfig().getString("lang.noaccess"));
		}else if(commande.getName().equals("delayview")) {
			if(sender instanceof Player) {
				// delayview reports the value from the last tick, for example "Alarme : dans 7
				// secondes".
				if(ids.indexOf(((Player)sender).getUniqueId().toString())<0) {
					sender.sendMessage(getConfig().getString("lang.delayPviewfail"));
				}else sender.sendMessage(getConfig().getString("lang.delayPview")+delays.get(ids.indexOf(((Player)sender).getUniqueId().toString()))+" secondes");

			}else sender.sendMessage(getConfig().getString("lang.noaccess"));
		}else if(commande.getName().equals("delayoff")) {
			if(sender instanceof Player) {
				if(ids.indexOf(((Player)sender).getUniqueId().toString())>=0) {	
					delays.remove(ids.indexOf(((Player)sender).getUniqueId().toString()));
					ids.remove(ids.indexOf(((Player)sender).getUniqueId().toString()));
				}
				sender.sendMessage(getConfig().getString("lang.delayPreset"));
			}else sender.sendMessage(getConfig().getString("lang.noaccess"));
		}
		// Always returning true keeps Bukkit from printing the usage text.
		return true;
	}
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		// The key is set in memory only and is written by the next saveConfig in the scheduler
		// task.
		if(!getConfig().contains("players."+event.getPlayer().getUniqueId()))
				getConfig().set("players."+event.getPlayer().getUniqueId(),0);
	}
	// value is in minutes
	public String conv_sjhm(Long value) {
		// 60*24*7 = 10080 minutes per week, so values under 40320 minutes get the detailed form.
		if(value/(60*24*7)<4) {
			long m = (value%60);
			long h = (value/60)%24;
			long j = value/1440;
			// Example: 90 gives j=0, h=1, m=30, which becomes "1 h" then " et 30 minutes." The
			// value 1500 gives j=1, h=1, m=0, which becomes "1 j et 1 heure.", and 0 becomes "Peu
			// de temps".
			return (j>0?((h<=0&&m<=0)?j+" jour"+(j>1?"s":"")+".":j+" j"):"")
					+(h>0?
							(j>0?
									(m>0?", "+h+" h" :" et "+h+" heure"+(h>1?"s":"")+".")
									:(m>0? h+" h" :h+" heure"+(h>1?"s":"")+"."))
								:"")
					+(m>0?(
							h>0?" et "+m+" minute"+(m>1?"s":"")+"."
							:
							j>0?" et "+m+" minute"+(m>1?"s":"")+"."
							:m+" minute"+(m>1?"s":"")+"."
						)
				:"")+((j>0||h>0||m>0)?"":"Peu de temps") ;
		}	
		// The integer division rounds down, so 50000 minutes gives "Plus de 4 semaines.".
		return "Plus de "+value/(60*24*7)+" semaines.";
	}
}
