/*
 * Declares the Retrofit GET endpoints for quotes, screeners, charts, summaries, news and company
 * data. Each relative path is resolved against the base URL of the Retrofit instance that creates
 * this interface. Every method returns Call<Object>, so the shape of the parsed result is left to
 * the converter that instance uses, and callers pick fields out of it at run time. @Query values
 * are appended to the fixed query strings written in the annotations, and @Path values replace the
 * braced segment.
 */
package com.dornetia.live.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiInterface {

    /**
     * The field list is fixed in the annotation; only the symbols parameter varies per call.
     */
    @GET("v7/finance/quote?lang=en-US&formatted=true&fields=exDividendDate,dividendYield,regularMarketVolume,averageDailyVolume3Month,trailingPE,trailingEps,bidSize,askSize,beta,marketCap,symbol,shortName,longName,regularMarketOpen,fiftyTwoWeekHigh,fiftyTwoWeekLow,regularMarketPrice,regularMarketChange,regularMarketChangePercent,fiftyTwoWeekRange,trailingEps,postMarketPrice,postMarketChange,postMarketChangePercent,preMarketPrice,preMarketChange,preMarketChangePercent")
    Call<Object> getJSON(@Query("symbols") String sym);

    /**
     * Sends exactly the same request as getJSON.
     */
    @GET("v7/finance/quote?lang=en-US&formatted=true&fields=exDividendDate,dividendYield,regularMarketVolume,averageDailyVolume3Month,trailingPE,trailingEps,bidSize,askSize,beta,marketCap,symbol,shortName,longName,regularMarketOpen,fiftyTwoWeekHigh,fiftyTwoWeekLow,regularMarketPrice,regularMarketChange,regularMarketChangePercent,fiftyTwoWeekRange,trailingEps,postMarketPrice,postMarketChange,postMarketChangePercent,preMarketPrice,preMarketChange,preMarketChangePercent")
    Call<Object> getGraph(@Query("symbols") String sym);

    /**
     * The symbol replaces the braced segment and is URL-encoded as a path segment.
     */
    @GET("v10/finance/quoteSummary/{symbol}?formatted=true&crumb=YOUR_CRUMB&lang=en-us&region=us&modules=components&corsDomain=finance.yahoo.com")
    Call<Object> getJSONComponents(@Path("symbol") String symbol);

    /**
     * The int items value is sent as its decimal text.
     */
    @GET("api/v1/category/")
    Call<Object> getGenralNews(
                               @Query("section") String section,
                               @Query("type") String type,
                               @Query("items") int items,
                               @Query("token") String token);

    /**
     * The query parameters are appended after the literal question mark in the path.
     */
    @GET("api/v1?")
    Call<Object> getNews(@Query("tickers") String tickers,
                         @Query("sortby") String sortby,
                         @Query("type") String type,
                         @Query("items") int items,
                         @Query("token") String token);

    /**
     * Overloads getNews by parameter list; this one puts its single argument into the path instead
     * of the query.
     */
    @GET("api/stock-news/{Parameter}")
    Call<Object> getNews(@Path("Parameter") String parameter);

    @GET("stable/stock/{symbol}/company?token=YOUR_IEX_TOKEN")
    Call<Object> getCompany(@Path("symbol") String symbol);

    @GET("api/v1/category?")
    Call<Object> getIndices(@Query("section") String section,
                            @Query("tickers") String tickers,
                            @Query("items") int items,
                            @Query("token") String token);

    /**
     * Fixed screener request for up to 50 results; getJSONSLosers and getJSONSActives below differ
     * only in scrIds.
     */
    @GET("v1/finance/screener/predefined/saved?formatted=true&lang=en-US&region=US&scrIds=DAY_GAINERS&start=0&count=50&sortField=intradaymarketcap&sortType=ASC&corsDomain=finance.yahoo.com")
    Call<Object> getJSONSGainer();

    @GET("v1/finance/screener/predefined/saved?formatted=true&lang=en-US&region=US&scrIds=DAY_Losers&start=0&count=50&sortField=intradaymarketcap&sortType=ASC&corsDomain=finance.yahoo.com")
    Call<Object> getJSONSLosers();

    @GET("v1/finance/screener/predefined/saved?formatted=true&lang=en-US&region=US&scrIds=most_actives&start=0&count=50&sortField=intradaymarketcap&sortType=ASC&corsDomain=finance.yahoo.com")
    Call<Object> getJSONSActives();

    @GET("v6/finance/recommendationsbysymbol/{symbol}")
    Call<Object> getJSONKotl(@Path("symbol") String symbol);

    /**
     * Requests the all_cryptocurrencies_us screener, whatever the method name suggests.
     */
    @GET("v1/finance/screener/predefined/saved?formatted=true&lang=en-US&region=US&scrIds=all_cryptocurrencies_us&count=50&sortType=ASC&corsDomain=finance.yahoo.com")
    Call<Object> getJSONSCommodities();

    /**
     * The caller picks the screener, the count and corsDomain; the rest of the query is fixed.
     */
    @GET("v1/finance/screener/predefined/saved?formatted=true&lang=en-US&region=US")
    Call<Object> getJSONSETF(@Query("scrIds") String scrIds,
                                @Query("count") int counter,
                                @Query("corsDomain") String domain);

    /**
     * Asks only for the calendarEvents module of the symbol's summary.
     */
    @GET("v11/finance/quoteSummary/{symbol}?lang=en&region=US&modules=calendarEvents")
    Call<Object> getEarning(@Path("symbol") String symbol);

    /**
     * getParseData and getChart send the same fixed request: one day of one-minute points for the
     * symbol in the path, without pre- and post-market data.
     */
    @GET("v8/finance/chart/%5EDJI?range=1d&includePrePost=false&interval=1m&corsDomain=finance.yahoo.com&.tsrc=finance")
    Call<Object> getParseData();

    @GET("v8/finance/chart/%5EDJI?range=1d&includePrePost=false&interval=1m&corsDomain=finance.yahoo.com&.tsrc=finance")
    Call<Object> getChart();
}
