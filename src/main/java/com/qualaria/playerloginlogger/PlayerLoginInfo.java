/*
 * Holds one player's name and that player's timestamped connect and disconnect lines in the order
 * they were added.
 */
package com.qualaria.playerloginlogger;

import java.util.ArrayList;

import org.bukkit.entity.Player;

public class PlayerLoginInfo {
	
	public static final String LOGIN = "[Connect   ]";
	public static final String DISCONNECT = "[Disconnect]";
	
	private String playerName;
	private ArrayList<String> loginInfo;
	
	public PlayerLoginInfo(Player player){
		// The name is captured once; a later change to the list name will not match this entry.
		this.playerName = player.getPlayerListName();
		this.loginInfo = new ArrayList<String>();
	}
	
	public String getPlayerName(){
		return this.playerName;
	}
	
	public void addLoginInfo(String enterence, String time){
		// Each line is the tag, a space, then the formatted time.
		this.loginInfo.add(enterence+" "+time);
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<String> getLoginInfo(){
		return this.loginInfo;
	}
	
}
