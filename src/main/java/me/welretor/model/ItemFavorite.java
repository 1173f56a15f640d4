/*
 * Holds one favourited item together with whether it is waitlisted, and gives value equality and
 * hashing over just those two fields.
 */
package me.welretor.model;

public class ItemFavorite extends BaseModel {

	private static final long	serialVersionUID	= 1L;

	private Item item;
	private boolean isWaitlisted;

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	public boolean isWaitlisted() {
		return isWaitlisted;
	}

	public void setIsWaitlisted(boolean isWaitlisted) {
		this.isWaitlisted = isWaitlisted;
	}

	/**
	 * Equality compares only the item and the waitlist flag; inherited fields such as the id take
	 * no part, so two favourites with different ids but the same item and flag are equal, and
	 * hashCode below uses the same two fields.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof ItemFavorite))
			return false;

		ItemFavorite that = (ItemFavorite)o;

		if (isWaitlisted != that.isWaitlisted)
			return false;
		if (item != null ? !item.equals(that.item) : that.item != null)
			return false;

		return true;
	}

	@Override
	public String toString() {
		return "ItemFavorite{" +
				"item=" + item +
				", isWaitlisted=" + isWaitlisted +
				'}';
	}

	@Override
	public int hashCode() {
		int result = 0;
		result = 31 * result + (item != null ? item.hashCode() : 0);
		result = 31 * result + (isWaitlisted ? 1 : 0);
		return result;
	}
}
