/*
 * Holds one coin reward: an id, a description, a type byte that selects the coin amount and the
 * user message, and a pending or rewarded status. Other rewards can be merged into one through
 * addOtherCoinRewards. A merged friend-request or app-install reward pays once per member and
 * reports the member count, and any status change passes down to the merged rewards.
 * getButtonString writes the fields as a <DATA>-delimited string, and the four-string constructor
 * takes those same parts back.
 */
package com.renlevia.GuessTheCelebrity;

import java.util.ArrayList;

public class CoinReward 
{
	private String id;
	private byte type;
	private String id_Description;
	/**
	 * Rewards merged into this one. It stays null until the first addOtherCoinRewards call, so
	 * each read goes through hasOthers.
	 */
	private ArrayList<CoinReward> others;
	private byte status;
	
	public static final byte TYPE_FB_LOGIN=0;
	public static final byte TYPE_FB_FRIEND_REQUEST=1;
	public static final byte TYPE_OTHER_APP_INSTALL=2;
	public static final byte TYPE_SHARE_ON_FB=3;
	public static final byte TYPE_SHARE_ON_TWITTER=4;
	public static final byte TYPE_UPGRADE_TO_PREMIUM=5;
	
	public static final byte STATUS_PENDING=0;
	public static final byte STATUS_REWARDED=1;
	
	public static final String FB_LOGIN_ID="fb_log_in";
	public static final String UPGRADE_TO_PREMIUM_VERSION="UPV";
	
	
	public static final String COIN_REWARD="<COIN_REWARD>";
	public static final String DATA="<DATA>";
		
	//Single Coin Award
	public static final int COINS_FB_FRIEND_REQUEST=50;
	public static final int COINS_OTHER_APP_INSTALL=100;
	public static final int COINS_FB_LOGIN=100;
	public static final int COINS_SHARE_ON_FB=3;
	public static final int COINS_SHARE_ON_TWITTER=2;
	public static final int COINS_UPGRADE_TO_PREMIUM=250;
		
	public CoinReward(String id,String description,byte type)
	{
		this(id,description,type,STATUS_PENDING);
	}
	
	/**
	 * Parses type and status as decimal bytes; for example "1" and "0" give a pending
	 * friend-request reward. Non-numeric text makes Byte.parseByte throw NumberFormatException.
	 */
	public CoinReward(String id,String description,String type,String status)
	{
		this(id,description,Byte.parseByte(type),Byte.parseByte(status));
	}
	
	/**
	 * No other reward is merged at construction yet, so the initial status applies to this reward
	 * alone.
	 */
	public CoinReward(String id,String description,byte type,byte status)
	{
		setId(id);
		setId_Description(description);
		setType(type);
		setStatus(status);
	}
	
	public String getId()
	{
		return id;
	}
	
	public void setId(String id)
	{
		this.id=id;
	}
	
	public boolean isSameId(String id)
	{
		return this.id.equals(id);
	}
	
	public String getId_Description()
	{
		return id_Description;
	}
	
	public void setId_Description(String id_Description)
	{
		this.id_Description=id_Description;
	}
	
	public byte getType()
	{
		return type;
	}
	
	public void setTypeFBLogin()
	{
		setType(CoinReward.TYPE_FB_LOGIN);
	}
	
	public void setTypeFBFriendRequest()
	{
		setType(CoinReward.TYPE_FB_FRIEND_REQUEST);
	}
	public void setTypeOtherAppInstall()
	{
		setType(CoinReward.TYPE_OTHER_APP_INSTALL);
	}
	
	public void setTypeUpgradeToPremium()
	{
		setType(CoinReward.TYPE_UPGRADE_TO_PREMIUM);		
	}
	
	private void setType(byte type)
	{
		this.type=type;
	}
	
	public boolean isTypeFBLogin()
	{
		return isSameType(CoinReward.TYPE_FB_LOGIN);
	}
	
	public boolean isTypeFBFriendRequest()
	{
		return isSameType(CoinReward.TYPE_FB_FRIEND_REQUEST);
	}
	
	public boolean isTypeOtherAppInstall()
	{
		return isSameType(CoinReward.TYPE_OTHER_APP_INSTALL);	
	}
	
	public boolean isTypeUpgradeToPremiumVersion()
	{
		return isSameType(CoinReward.TYPE_UPGRADE_TO_PREMIUM);
	}
	
	public boolean isSameType(byte type)
	{
		return this.type==type;
	}	
	
	public byte getStatus()
	{
		return status;
	}
	
	public void setStatusPending()
	{
		setStatus(CoinReward.STATUS_PENDING);
	}
	
	public void setStatusRewarded()
	{
		setStatus(CoinReward.STATUS_REWARDED);
	}
	
	/**
	 * Each merged reward's own setStatus also runs, so the change reaches rewards merged into
	 * those as well.
	 */
	public void setStatus(byte status)
	{
		this.status=status;
		if(hasOthers())
		{
			setStatus_others(status);
		}
	}
	
	private void setStatus_others(byte status)
	{
		for(CoinReward other:others)
		{
			other.setStatus(status);
		}
	}
	
	public boolean isStatus_Pending()
	{
		return isStatus(CoinReward.STATUS_PENDING);
	}
	
	public boolean isStatus_Rewarded()
	{
		return isStatus(CoinReward.STATUS_REWARDED);
	}
	
	private boolean isStatus(byte status)
	{
		return this.status==status;
	}
	
	/**
	 * Writes <DATA>id<DATA>description<DATA>type<DATA>status in the four-string constructor's
	 * parameter order, for example <DATA>fb_log_in<DATA>Logging on to Facebook<DATA>0<DATA>0.
	 * Merged rewards are not written.
	 */
	public String getButtonString()
	{
		StringBuffer buffer=new StringBuffer();		
		buffer.append(CoinReward.DATA);
		buffer.append(id);
		buffer.append(CoinReward.DATA);
		buffer.append(id_Description);
		buffer.append(CoinReward.DATA);
		buffer.append(type);
		buffer.append(CoinReward.DATA);
		buffer.append(status);
		
		return buffer.toString();
	}
	
	/**
	 * For a friend request with two merged rewards, getOtherSize is 3, so it pays 3*50=150 coins.
	 * A type outside the six constants pays the Facebook-login amount.
	 */
	public int getCoinsAward()
	{
		int coins=0;
		
		switch(type)
		{
			case TYPE_FB_LOGIN:
				coins=COINS_FB_LOGIN;
				break;
			
			case TYPE_FB_FRIEND_REQUEST:
				if(hasOthers())
				{
					coins=getOtherSize()*COINS_FB_FRIEND_REQUEST;
				}
				else
				{
					coins=COINS_FB_FRIEND_REQUEST;
				}
				break;
			
			case TYPE_OTHER_APP_INSTALL:
				if(hasOthers())
				{
					coins=getOtherSize()*COINS_OTHER_APP_INSTALL;
				}
				else
				{
					coins=COINS_OTHER_APP_INSTALL;
				}
				break;
			case TYPE_SHARE_ON_FB:
				coins=COINS_SHARE_ON_FB;
				break;
			case TYPE_SHARE_ON_TWITTER:
				coins=COINS_SHARE_ON_TWITTER;
				break;				
			case TYPE_UPGRADE_TO_PREMIUM:
				coins=COINS_UPGRADE_TO_PREMIUM;
				break;
			default:
				coins=COINS_FB_LOGIN;
				break;
		}
		return coins;
	}
	
	/**
	 * Merged friend-request and app-install rewards report the member count; single ones name
	 * id_Description instead.
	 */
	public String getUserNotification()
	{
		String notification=null;
		
		switch(type)
		{
			case TYPE_FB_LOGIN:
				notification="You earned " +getCoinsAward()+" coins for logging into facebook";
				break;
			
			case TYPE_FB_FRIEND_REQUEST:
				if(hasOthers())
				{
					notification="You earned " +getCoinsAward()+" coins for "+getOtherSize()+" facebook friends acceptance of your invite";
				}
				else
				{
					notification="You earned " +getCoinsAward()+" coins for "+id_Description+"'s acceptance of your invite";					
				}
				break;
			
			case TYPE_OTHER_APP_INSTALL:
				if(hasOthers())
				{
					notification="You earned " +getCoinsAward()+" coins for installing " +getOtherSize()+" Brightquiz apps";
				}
				else
				{
					notification="You earned " +getCoinsAward()+" coins for installing " +id_Description;					
				}
				break;			
			case TYPE_SHARE_ON_FB:
				notification="You earned " +getCoinsAward()+" coins for sharing puzzle # "+id_Description+" on facebook";
				break;
			case TYPE_SHARE_ON_TWITTER:
				notification="You earned " +getCoinsAward()+" coins for sharing puzzle # "+id_Description+" on twitter";
				break;
			case TYPE_UPGRADE_TO_PREMIUM:
				notification="Thank you upgrading to premium version. You are awarded "+getCoinsAward()+" coins as a bonus";
				break;
			default:
				notification="You earned "+getCoinsAward()+" coins";
		}
		
		return notification;
	}

	/**
	 * Counts this reward plus the merged ones. Callers check hasOthers first, because others may
	 * be null.
	 */
	private int getOtherSize()
	{
		return others.size()+1;
	}
	
	
	//Static Functions to create pre-defined CoinReword.
	public static CoinReward getCoinReward_FBLogIN()
	{
		return new CoinReward(CoinReward.FB_LOGIN_ID,"Logging on to Facebook",CoinReward.TYPE_FB_LOGIN);
	}
	
	/**
	 * The answer becomes the id and the puzzle number the description, which is the text printed
	 * after "puzzle # " in the message.
	 */
	public static CoinReward getCoinReward_ShareOnFB(String puzzleAnswer,int puzzleNumber)
	{
		return new CoinReward(puzzleAnswer,String.valueOf(puzzleNumber),CoinReward.TYPE_SHARE_ON_FB);
	}
	
	public static CoinReward getCoinReward_ShareOnTwitter(String puzzleAnswer,int puzzleNumber)
	{
		return new CoinReward(puzzleAnswer,String.valueOf(puzzleNumber),CoinReward.TYPE_SHARE_ON_TWITTER);
	}	
	
	public static CoinReward getCoinReward_UpgradeToPremiumVersion()
	{
		return new CoinReward(CoinReward.UPGRADE_TO_PREMIUM_VERSION,"Upgrade to Premium Version",CoinReward.TYPE_UPGRADE_TO_PREMIUM);
	}
	
	
	
	/**
	 * A null argument is ignored, and the list is created on first use.
	 */
	public void addOtherCoinRewards(CoinReward other)
	{
		if(other!=null)
		{
			if(others==null)
			{
				others=new ArrayList<CoinReward>();
			}
			others.add(other);
		}
	}
	
	/** True for this reward itself and for one already merged into it. */
	public boolean holds(CoinReward reward)
	{
		// The first check compares by identity, and contains uses equals, which this class does
		// not override.
		return reward==this || (hasOthers() && others.contains(reward));
	}
	
	public boolean hasOthers()
	{
		return (others!=null && !others.isEmpty());
	}
}
