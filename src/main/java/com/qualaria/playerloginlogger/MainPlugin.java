/*
 * Keeps each player's connect and disconnect times for the current day in memory, grouped per
 * player, and appends them to a text file in the plugin's data folder. Login and quit events both
 * go through logTime, which first calls checkTime. When the calendar day (in US/Mountain time) has
 * changed since the last event, checkTime writes out the held records and clears them. Records are
 * also written on disable and by the writelogininfo command. The shared calendar holds the time of
 * the last event and decides both the day rollover and the file name.
 */
package com.qualaria.playerloginlogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class MainPlugin extends JavaPlugin implements Listener{

	/**
	 * One entry per player list name for the current day, in first-seen order, which is the order
	 * formatPlayerInfo writes them.
	 */
	private ArrayList<PlayerLoginInfo> loginPlayers;
	/**
	 * Set to the time of the last logged event; checkTime compares against it to detect a new day,
	 * and nameFile reads its month and day.
	 */
	private Calendar calendar;
	private SimpleDateFormat dateFormat;
	
	@Override
	public void onEnable(){
		Bukkit.getPluginManager().registerEvents(this, this);
		
		calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("US/Mountain"));
		calendar.setTime(new Date());
		dateFormat = new SimpleDateFormat("yyyy/MM/dd --- HH:mm:ss");
		// The formatter uses the calendar's zone, so timestamps fall on the same day as the file
		// they are written to.
		dateFormat.setTimeZone(calendar.getTimeZone());
		loginPlayers = new ArrayList<PlayerLoginInfo>();
		
		// Players already online get an empty entry so their later events join it; if no event
		// follows, only their name is written.
		for(Player p:this.getServer().getOnlinePlayers()){
			if(p.isOp()){
				p.sendMessage(this.getName() + " enabled");
			}
			
			PlayerLoginInfo info = new PlayerLoginInfo(p);
			loginPlayers.add(info);
		}
	}
	
	@Override
	public void onDisable(){
		// Appends what is held without clearing, since the plugin is stopping.
		writeToFile();
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		
		if(cmd.getName().equalsIgnoreCase("writelogininfo")){
			if(writeToFile()){
				// Clears only after a successful write, so a failed save keeps the records for a
				// later attempt and a successful one is not appended a second time.
				loginPlayers.clear();
				for(Player p:this.getServer().getOnlinePlayers()){
					if(p.isOp()){
						p.sendMessage("Successfully saved the login info");
					}
				}
			}
			return true;
		}
		
		return false;
	}
	
	@EventHandler
	public void onPlayerLogin(PlayerLoginEvent event){
		logTime(event.getPlayer(), true);
	}
	
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event){
		logTime(event.getPlayer(), false);
	}
	
	
	
	public void logTime(Player player, boolean logIn){
		Date currentDate = checkTime();
		
		/*
		 * Test to see if the player has already entered today
		 */
		boolean hasPlayerInfo = false;
		// The loop does not stop at the first match, so any duplicate entries for one name would
		// each receive the line.
		for(PlayerLoginInfo info : loginPlayers){
			if(info.getPlayerName().equals(player.getPlayerListName())){

				hasPlayerInfo=true;
				if(logIn){
					info.addLoginInfo(PlayerLoginInfo.LOGIN, dateFormat.format(currentDate));
				}
				else{
					info.addLoginInfo(PlayerLoginInfo.DISCONNECT, dateFormat.format(currentDate));
				}
			}
		}
		if(!hasPlayerInfo){
			PlayerLoginInfo info = new PlayerLoginInfo(player);
			loginPlayers.add(info);
		
			if(logIn){
				info.addLoginInfo(PlayerLoginInfo.LOGIN, dateFormat.format(currentDate));
			}
			else{
				info.addLoginInfo(PlayerLoginInfo.DISCONNECT, dateFormat.format(currentDate));
			}
		}
	}
	
	public Date checkTime(){
		// The clone keeps the calendar's time zone, so both day fields are compared in Mountain
		// time.
		Calendar calendar2 = (Calendar)calendar.clone();
		Date current = new Date();
		calendar2.setTime(current);
		// A new day has started: save the previous day's log and start over
		if(calendar.get(Calendar.YEAR)!=calendar2.get(Calendar.YEAR) || calendar.get(Calendar.DAY_OF_YEAR)!=calendar2.get(Calendar.DAY_OF_YEAR)){
			// Runs before calendar is updated, so nameFile still names the file after the day that
			// just ended.
			writeToFile();
			loginPlayers.clear();
		}
		
		calendar.setTime(current);
		calendar2=null;
		return current;
	}
	
	public boolean writeToFile(){
		try{
			File pluginFolder = this.getDataFolder();
			if(!pluginFolder.exists()){
				pluginFolder.mkdir();
			}
			File saveTo = new File(this.getDataFolder(), nameFile());
			
			if(!saveTo.exists()){
				saveTo.createNewFile();
			}
			
			// Opened in append mode, so repeated saves on one day add to the same file.
			FileWriter fw = new FileWriter(saveTo, true);
			PrintWriter pw = new PrintWriter(fw);
			
			formatPlayerInfo(pw);
			
			pw.flush();
			pw.close();
			fw.close();
			
			System.out.println("Saved Player Login Info");
			return true;
		}
		catch(IOException e){
			System.out.println(e.getMessage());
			return false;
		}
	}
	
	public String nameFile(){
		// Calendar.MONTH is zero-based, hence +1; for 5 March the name is "3-5.txt", with no
		// padding and no year.
		int month = calendar.get(Calendar.MONTH)+1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		String fileName = Integer.toString(month);
		fileName+= "-";
		fileName+=Integer.toString(day);
		fileName+= ".txt";
		return fileName;
	}
	
	public void formatPlayerInfo(PrintWriter pw){
		for(PlayerLoginInfo info:this.loginPlayers){
			//Write the player's name
			pw.println(info.getPlayerName());
			
			//Write out all the logins and disconnections
			for(String s:info.getLoginInfo()){
				pw.println(s);
			}
			
			//Separate players to make it easier to read
			pw.println();
		}
	}
	
}
