package app.indices;

/**
 * Holds a symbol with its price, kept as the text it was received in.
 */
public class QuoteItem {
	String symbol;
	String price;
	int position;

	public QuoteItem() {

	}

	public QuoteItem(String symbol, String price) {
		this.symbol = symbol;
		this.price = price;
	}

	public String getSymbol() {
		return symbol;
	}

	public String getPrice() {
		return price;
	}

	public void setPosition(int pos){
		this.position = pos;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
