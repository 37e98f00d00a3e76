/*
 * Lists the named experiments, each with a display title and a default value that may be a string
 * or an integer. toString returns the title.
 */
package com.soltator.android.experiments;

public enum Experiment
{
    LAUNCHED_VC_MARKETS("Launched VC markets", ""),
    ONE_CENT_SHIPPING_PROMO("1c shipping promo", 0),
    SHOW_WINE_PAGE_VC_BANNER("Show wine page VC banner", 0),
    SHOW_DISCOUNTED_PRICES_FOR_VC("Show discounted prices for VC", 1),
    SHOW_DISCOUNTED_PRICES_FOR_PPC("Show discounted prices for PPC", 1),
    SHOW_MARKET_VC_BANNER("Show market VC banner", 0),
    RECOMMENDED_MERCHANTS("Market: recommended merchants", 0),
    MARKET_RECOMMENDED_FOR_YOU("Market: ML recommendations", 0),
    HIGHLIGHT_VALUE_FOR_MONEY("Highlight: Value for Money", 20),
    MARKET_GUIDE("Market: guide", 1);

    /**
     * This field is public and not final, so code can replace the value while the title stays
     * fixed.
     */
    public Object value;
    private String title;

    private Experiment(String title, Object value)
    {
        this.title = title;
        this.value = value;
    }

    @Override
	public final String toString()
    {
        return this.title;
    }
}
