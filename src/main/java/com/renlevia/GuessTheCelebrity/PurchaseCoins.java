package com.renlevia.GuessTheCelebrity;

/**
 * An item of the coin store as the billing service lists it: its store id, the id of its store
 * button, its name, the price the store shows, and the coins it adds (0 for the upgrade).
 */
public class PurchaseCoins 
{
	private String storePurchaseID;
	private int id;
	private String name;
	private String price;
	private int coinsCount;

	public PurchaseCoins(String storePurchaseID,int id,String name,String price,int coinsCount)
	{
		this.storePurchaseID = storePurchaseID;
		this.id = id;
		this.name = name;
		this.price = price;
		this.coinsCount = coinsCount;
	}

	public String getStorePurchaseID()
	{
		return storePurchaseID;
	}

	public int getId()
	{
		return id;
	}

	public String getPrice()
	{
		return price;
	}

	public int getCoinsCount()
	{
		return coinsCount;
	}
}
