package com.qualaria.playerloginlogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PlayerLoginLoggerPlugin extends JavaPlugin implements Listener{

	//Default time zone used if none found
	private final String DEFAULT = "Greenwich Mean Time";

	//Used for logging dates
	private Calendar calendar;
	private SimpleDateFormat dateFormat;

	//Time zone
	private String timeZone;
	private File timeConfig;

	@Override
	public void onEnable(){
		// Must be set before checkTimeZone runs, since that method reads this field.
		timeConfig = new File(getDataFolder(), "time_zone.txt");

		calendar = Calendar.getInstance();
		// An ID TimeZone.getTimeZone does not recognise, DEFAULT included, falls back to GMT.
		timeZone= checkTimeZone();
		calendar.setTimeZone(TimeZone.getTimeZone(timeZone));

		calendar.setTime(new Date());
		dateFormat = new SimpleDateFormat("yyyy/MM/dd --- HH:mm:ss");
		dateFormat.setTimeZone(calendar.getTimeZone());

		Bukkit.getPluginManager().registerEvents(this, this);
	}

	@Override
	public void onDisable(){
	}

	//Command handling method
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		//Get time command
		if(cmd.getName().equalsIgnoreCase("checktime")){
			// Uses a copy so the shared calendar, which tracks the last logged day, is not moved.
			Calendar checkTime = (Calendar) calendar.clone();
			checkTime.setTime(new Date());
			sender.sendMessage(Integer.toString(checkTime.get(Calendar.HOUR_OF_DAY))+":"+String.format("%02d", checkTime.get(Calendar.MINUTE)));
			checkTime = null;
			return true;

			//Get time zone command
		}else if(cmd.getName().equalsIgnoreCase("timezone")){
			sender.sendMessage(timeZone);
			return true;

			//Reload the time zone from the config file
		}else if(cmd.getName().equalsIgnoreCase("updatetimezone")){
			timeZone = checkTimeZone();
			calendar.setTimeZone(TimeZone.getTimeZone(timeZone));
			dateFormat.setTimeZone(calendar.getTimeZone());
			// Re-bases the stored calendar on the new zone, which may count as a day change.
			checkTime();
			sender.sendMessage("New timezone is: "+timeZone);
			return true;
		}
		return false;
	}

	//Listener method for player login
	@EventHandler
	public void onPlayerLogin(PlayerLoginEvent event){
		Date date = checkTime();
		writeToFile("(CONNECT) "+event.getPlayer().getName()+" at "+dateFormat.format(date));
	}

	//Listener method for player disconnect
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event){
		Date date = checkTime();
		writeToFile("(DISCONNECT) "+event.getPlayer().getName()+" at "+dateFormat.format(date));
	}

	//Check if time zone config file exists. Create file if it doesn't.
	private String checkTimeZone(){
		try{
			File dataFolder = getDataFolder();
			if(!dataFolder.exists()){
				dataFolder.mkdir();
			}
			// A new file holds only the instruction lines, so DEFAULT is used until an ID is added
			// and updatetimezone or a restart reloads it.
			if(!timeConfig.exists()){
				timeConfig.createNewFile();
				FileWriter fw = new FileWriter(timeConfig,false);
				PrintWriter pw = new PrintWriter(fw);
				pw.println("**Enter the full abbreviation of the timezone below**");
				pw.println("**Example: US/Mountain **");
				pw.println("**If the timezone ID is not understood, GMT timezone will be used**");
				pw.flush();
				pw.close();
				fw.close();
				return DEFAULT;
			}else{
				return readTimeConfig();
			}
		}catch(IOException e){
			System.out.println(e.getMessage());
		}
		return DEFAULT;
	}

	//Try to read the time zone config file and return a timezone id, return default if exception occurs
	private String readTimeConfig(){
		try{
			BufferedReader br = new BufferedReader(new FileReader(timeConfig));
			StringBuilder sb = new StringBuilder();

			//Read the config file
			String line = br.readLine();
			// The first line is only appended, and checks start from the second. The first later
			// line without "**" and with a non-whitespace character is returned as is, untrimmed.
			while(line!=null){
				sb.append(line);
				sb.append(System.lineSeparator());
				line = br.readLine();

				//Check line for a time zone.
				if(line!=null&&!line.contains("**")&&StringHelper.hasCharacters(line)){
					br.close();
					System.out.println("TimeZone found! Check to see if it is correct.");
					return line;
				}
			}
			br.close();
		}catch(IOException e){
			System.out.println(e.getMessage());
		}
		return DEFAULT;
	}

	//Check time and return current time if a new calendar is needed a new time log file for logs is created
	private Date checkTime(){
		//Clone the current calendar
		Calendar newTime = (Calendar) calendar.clone();
		
		//Get System's current date
		Date date = new Date();
		newTime.setTime(date);
		
		//Check if old date and new date are on the same year/day. Install new file if not.
		if(calendar.get(Calendar.YEAR)!=newTime.get(Calendar.YEAR)||calendar.get(Calendar.DAY_OF_YEAR)!=newTime.get(Calendar.DAY_OF_YEAR)){
			writeToFile(null);
		}
		calendar.setTime(date);

		newTime = null;
		return date;
	}

	//Write the log file data | if file isn't valid create a new one
	private boolean writeToFile(String text){
		try{
			File dataFolder = getDataFolder();
			if(!dataFolder.exists()){
				dataFolder.mkdir();
			}
			//Log file for this day
			String fileName = Integer.toString(calendar.get(Calendar.MONTH)+1)+"-"+Integer.toString(calendar.get(Calendar.DAY_OF_MONTH))+".txt";
			File saveTo = new File(getDataFolder(),fileName);
			if(!saveTo.exists()){
				saveTo.createNewFile();
			}
			// A null text only makes sure the file exists.
			if(text!=null){
				FileWriter fw = new FileWriter(saveTo,true);
				PrintWriter pw = new PrintWriter(fw);
				pw.println(text);
				pw.flush();
				pw.close();
				fw.close();
			}
			return true;
		}catch(IOException e){
			System.out.println(e.getMessage());
			return false;
		}
	}
}
