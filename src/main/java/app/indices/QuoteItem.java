package app.indices;

/**
 * Holds a watchlist symbol: the symbol as shown and the symbol as the quote service takes it.
 */
public class QuoteItem {
	String symbol;
	String querySymbol;
	int position;

	public QuoteItem() {

	}

	public QuoteItem(String symbol, String querySymbol) {
		this.symbol = symbol;
		this.querySymbol = querySymbol;
	}

	public String getSymbol() {
		return symbol;
	}

	public String getQuerySymbol() {
		return querySymbol;
	}

	public void setPosition(int pos){
		this.position = pos;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public void setQuerySymbol(String querySymbol) {
		this.querySymbol = querySymbol;
	}
}
