// Plain stand-in for the in-app billing helper classes: the items the player owns; always empty.
package google.billing.util;

public class Inventory
{
	Inventory()
	{
	}

	public boolean hasPurchase(String sku)
	{
		return false;
	}

	public Purchase getPurchase(String sku)
	{
		return null;
	}
}
