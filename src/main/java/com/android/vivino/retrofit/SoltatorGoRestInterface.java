/*
 * Declares the backend's REST endpoints as a Retrofit service interface. Retrofit generates the
 * implementation, and each method returns a retrofit2 Call that the caller runs with execute or
 * enqueue, receiving the body converted into the declared model type. The annotations alone shape
 * each request: relative path, path segments filled from @Path arguments, query values from
 * @Query, form, JSON or multipart bodies, and per-request Cache-Control headers. The interface
 * holds no state. Paged lists share a start_from and limit pair, and many pricing and listing
 * calls take a country and state pair. Paths resolve against the configured base URL, except those
 * with a leading slash, which resolve against the host root.
 */
package com.android.vivino.retrofit;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import com.android.vivino.databasemanager.vivinomodels.DbCurrency;
import com.android.vivino.databasemanager.vivinomodels.Food;
import com.android.vivino.databasemanager.vivinomodels.Grape;
import com.android.vivino.databasemanager.vivinomodels.Volume;
import com.android.vivino.jsonModels.ActivityItem;
import com.android.vivino.jsonModels.Announcement;
import com.android.vivino.jsonModels.BasicLabelScan;
import com.android.vivino.jsonModels.MerchantCheckoutPricesAndAvailability;
import com.android.vivino.jsonModels.MixPanelData;
import com.android.vivino.jsonModels.PlaceBackend;
import com.android.vivino.jsonModels.Promo;
import com.android.vivino.jsonModels.PurchaseOrder;
import com.android.vivino.jsonModels.PurchaseOrderBody;
import com.android.vivino.jsonModels.PurchaseOrderCancelBody;
import com.android.vivino.jsonModels.PurchaseOrderFull;
import com.android.vivino.jsonModels.PurchaseOrderPreFill;
import com.android.vivino.jsonModels.SocialNetwork;
import com.android.vivino.jsonModels.UserRole;
import com.android.vivino.jsonModels.VCPriceCalculation;
import com.android.vivino.requestbodies.AddPlaceBody;
import com.android.vivino.requestbodies.AddWineBody;
import com.android.vivino.requestbodies.AddPriceUserVintageBody;
import com.android.vivino.requestbodies.CreateNewUserBody;
import com.android.vivino.requestbodies.CreateNewVintageBody;
import com.android.vivino.requestbodies.LocationUserVintageBody;
import com.android.vivino.requestbodies.PostCartBody;
import com.android.vivino.requestbodies.PutCartBody;
import com.android.vivino.requestbodies.PutCartItem;
import com.android.vivino.requestbodies.WishlistUserVintageBody;
import com.android.vivino.restmanager.jsonModels.CommentBasic;
import com.android.vivino.restmanager.jsonModels.GrapeDeepdive;
import com.android.vivino.restmanager.jsonModels.LikeBasic;
import com.android.vivino.restmanager.jsonModels.MenuScanBasic;
import com.android.vivino.restmanager.jsonModels.MenuScanFull;
import com.android.vivino.restmanager.jsonModels.MenuScanMatch;
import com.android.vivino.restmanager.jsonModels.OAuth;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityBackend;
import com.android.vivino.restmanager.jsonModels.UserOpinion;
import com.android.vivino.restmanager.jsonModels.WishlistShareLink;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.restmanager.vivinomodels.CellarActionBackend;
import com.android.vivino.restmanager.vivinomodels.CountryBackend;
import com.android.vivino.restmanager.vivinomodels.ExploreResult;
import com.android.vivino.restmanager.vivinomodels.LabelScanBackend;
import com.android.vivino.restmanager.vivinomodels.MerchantBackend;
import com.android.vivino.restmanager.vivinomodels.PriceRange;
import com.android.vivino.restmanager.vivinomodels.RegionBackend;
import com.android.vivino.restmanager.vivinomodels.ReviewBackend;
import com.android.vivino.restmanager.vivinomodels.StyleMedianPriceBackend;
import com.android.vivino.restmanager.vivinomodels.TopListBackend;
import com.android.vivino.restmanager.vivinomodels.UserBackend;
import com.android.vivino.restmanager.vivinomodels.UserVintageBackend;
import com.android.vivino.restmanager.vivinomodels.UserWineStyleBackend;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.android.vivino.restmanager.vivinomodels.VintageCheckoutPrices;
import com.android.vivino.restmanager.vivinomodels.WineBackend;
import com.android.vivino.restmanager.vivinomodels.WineStyleBackend;
import com.android.vivino.restmanager.vivinomodels.WineStyleLevelBackend;
import com.android.vivino.restmanager.vivinomodels.WineryBackend;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Map;

/**
 * The definitions of each of the Soltator Go REST API endpoints.
 * 
 */
public interface SoltatorGoRestInterface {

    /**
     * The fixed include_ranking flag sits in the path's query string and Retrofit appends user_id
     * after it. A null userId drops the user_id parameter, leaving only users/me with the ranking
     * flag.
     */
    @GET("users/me?include_ranking=true")
    Call<UserBackend> getUser(@Query("user_id") String userId);

    /**
     * Both flags are primitive booleans, so include_currencies and include_statistics are always
     * sent, as true or false.
     */
    @GET("countries")
    Call<CountryBackend[]> getCountries(@Query("include_currencies") boolean includeCurrencies,
	    @Query("include_statistics") boolean includeStatistics);

    /**
     * The max-stale header lets an HTTP cache, when one is configured, return a stored answer up
     * to 86400 seconds (one day) past its freshness. Each List expands to one repeated parameter
     * per element, so wineStyleIds [3, 7] yields wine_style_ids[]=3&wine_style_ids[]=7. A null
     * list or null boxed value leaves that filter out, while min_ratings_count=10 is fixed in the
     * path. The Currency goes through Retrofit's string conversion, by default toString, which
     * gives its ISO 4217 code.
     */
    @Headers("Cache-Control: public, max-stale=86400")
    @GET("merchants/{merchant_id}/vintages/_explore?min_ratings_count=10")
    Call<VintageCheckoutPrices> explore(@Path("merchant_id") long merchantId, //
	    @Query("start_from") int startFrom, //
	    @Query("limit") int limit, //
	    @Query("wine_style_ids[]") List<Long> wineStyleIds, //
	    @Query("wine_type_ids[]") List<Integer> wineTypeIds, //
	    @Query("country_codes[]") List<String> countryCodes, //
	    @Query("grape_ids[]") List<Long> grapeIds, //
	    @Query("food_ids[]") List<Long> foodIds, //
	    @Query("region_ids[]") List<Long> regionIds, //
	    @Query("min_rating") Float minRating, //
	    @Query("wine_years[]") List<Integer> wineYears, //
	    @Query("price_range_min") Float priceRangeMin, //
	    @Query("price_range_max") Float priceRangeMax, //
	    @Query("vc_only") Boolean vcOnly, //
	    @Query("discount_prices") Boolean discountPrices,
	    @Query("currency_code") Currency currencyCode, //
	    @Query("state") String stateCode, //
	    @Query("q") String query, //
	    @Query("vintage_ids[]") List<Long> vintageIds);

    /**
     * Vintage ids travel as one string rather than a List, so the caller does the joining. Here
     * the cache may serve an answer up to 7200 seconds (two hours) stale. The JSON object's keys
     * are read back as Long vintage ids.
     */
    @Headers("Cache-Control: public, max-stale=7200")
    @GET("vintages/_prices")
    Call<Map<Long, PriceAvailabilityBackend>> getPriceAvailability(//
	    @Query("vintage_ids") String vintageIds, //
	    @Query("country") String countryCode, //
	    @Query("state") String stateCode //
    );

    /**
     * vintage_ids is one pre-joined string, as in getPriceAvailability. The answer maps each
     * vintage id to its reviews.
     */
    @GET("vintages/_reviews")
    Call<Map<Long, List<ReviewBackend>>> getReviewsForVintages(@Query("vintage_ids") String vintageIds);

    /**
     * The vintage id fills the path and cannot be null. A null country or state drops that
     * parameter. This call has the same two-hour stale allowance as getPriceAvailability.
     */
    @Headers("Cache-Control: public, max-stale=7200")
    @GET("vintages/{vintageId}/checkout_prices")
    Call<MerchantCheckoutPricesAndAvailability> getMerchantCheckoutPricesAndAvailability(@Path("vintageId") long vintageID, @Query("country") String countryCode, @Query("state") String stateCode);

    /**
     * The leading slash makes this path resolve against the host root, dropping any path part of
     * the base URL. A null rating or country is left out, and a day of staleness is allowed.
     */
    @Headers("Cache-Control: public, max-stale=86400")
    @GET("/wine-styles/{wine_style_id}/value")
    Call<StyleMedianPriceBackend> getValueForMoneyEffort(@Path("wine_style_id") long wineStyleId, @Query("rating") Float rating, @Query("country") String country);

    /**
     * Always sends ignore_shipping=true from the path. bottleCount is boxed, so null omits
     * bottle_count, just as a null coupon code omits coupon_code.
     */
    @GET("prices/{price_id}/purchase_orders/_calculate?ignore_shipping=true")
    Call<VCPriceCalculation> calculatePrice(@Path("price_id") long priceId, //
	    @Query("bottle_count") Integer bottleCount, //
	    @Query("coupon_code") String couponCode, //
	    @Query("country") String countryCode, //
	    @Query("state") String stateCode);

    /**
     * Posts the order details as the converted body against one price listing. The token rides in
     * the query and is dropped when null.
     */
    @POST("prices/{price_listing_id}/purchase_orders")
    Call<PurchaseOrderFull> placeOrder(@Path("price_listing_id") long priceListingId, //
	    @Query("token") String payPalToken, @Body PurchaseOrderBody purchaseOrderBody);

    /**
     * Sends a raw Map as the body of a click event. The Void answer means only the HTTP status is
     * kept.
     */
    @POST("prices/{price_id}/_click")
    Call<Void> sendPriceClickEvent(@Path("price_id") long priceId, @Body Map body);

    @GET("purchase_orders/_user_prefill")
    Call<PurchaseOrderPreFill> getPurchaseOrderPrefill();

    /**
     * The leading slash resolves from the host root. The id is a String here, unlike the long ids
     * of most paths; a null id makes Retrofit throw, because path values cannot be null.
     */
    @GET("/purchase_orders/{id}")
    Call<PurchaseOrder> getPurchaseOrder(@Path("id") String id);

    /**
     * Uses the same host-root path as getPurchaseOrder but with PUT, carrying a
     * PurchaseOrderCancelBody, and returns the updated PurchaseOrder.
     */
    @PUT("/purchase_orders/{id}")
    Call<PurchaseOrder> updatePurchaseOrder(@Path("id") String id, @Query("token") String payPalToken, @Body PurchaseOrderCancelBody purchaseOrderCancelBody);

    /**
     * Host-root path again. startFrom and limit are primitive ints, so both are always sent; for
     * example 20 and 10 give start_from=20&limit=10.
     */
    @GET("/users/{id}/purchase_orders")
    Call<ArrayList<PurchaseOrder>> getPurchaseOrders(@Path("id") long userId, //
	    @Query("start_from") int startFrom, //
	    @Query("limit") int limit);

    /**
     * include_user_relationship=true is fixed in the path, so each returned like carries the
     * relationship data whatever the caller passes.
     */
    @GET("activities/{id}/likes?include_user_relationship=true")
    Call<LikeBasic[]> getActivityLikes(@Path("id") long id, @Query("start_from") int startFrom, @Query("limit") int limit);

    @GET("activities/{id}/comments")
    Call<CommentBasic[]> getActivityComments(@Path("id") long id, @Query("start_from") int startFrom, @Query("limit") int limit);

    /**
     * Form-encoded PUT: the new text goes in the request body as the text field, percent-encoded
     * by Retrofit, and a null message leaves the field out.
     */
    @PUT("activities/{id}/comments/{comment_id}")
    @FormUrlEncoded
    Call<CommentBasic> editActivityComment(@Path("id") long id, @Path("comment_id") long commentId, @Field("text") String message);

    /**
     * The trailing slash is part of the relative path and is sent as written.
     */
    @POST("activities/{id}/comments/")
    @FormUrlEncoded
    Call<CommentBasic> postActivityComment(@Path("id") long id, @Field("text") String message);

    /**
     * Fills the same two segments as editActivityComment under different placeholder names; both
     * ids are primitives and cannot be null.
     */
    @DELETE("activities/{activity_id}/comments/{comment_id}")
    Call<Void> deleteActivityComment(@Path("activity_id") long activityId, @Path("comment_id") long commentId);

    /**
     * Lists the carts with no arguments; getCart below reads one by id.
     */
    @GET("carts")
    Call<ArrayList<CartBackend>> getCarts();

    @GET("carts/{id}")
    Call<CartBackend> getCart(@Path("id") long id);

    /**
     * updateCart and updateCartItem send their bodies with PUT and get the whole CartBackend back,
     * so the answer reflects the cart after the change.
     */
    @PUT("carts/{id}")
    Call<CartBackend> updateCart(@Path("id") long id, @Body PutCartBody body);

    /**
     * Only deleteCart discards the answer; deleteCartItem below returns the cart that remains.
     */
    @DELETE("carts/{id}")
    Call<Void> deleteCart(@Path("id") long id);

    @DELETE("carts/{id}/items/{item_id}")
    Call<CartBackend> deleteCartItem(@Path("id") long id, @Path("item_id") long itemId);

    @PUT("carts/{id}/items/{item_id}")
    Call<CartBackend> updateCartItem(@Path("id") long id, @Path("item_id") long itemId, @Body PutCartItem body);

    /**
     * Checks out with the same PurchaseOrderBody type that placeOrder uses, and likewise returns a
     * PurchaseOrderFull.
     */
    @POST("carts/{id}/_checkout")
    Call<PurchaseOrderFull> checkoutCart(@Path("id") long id, @Body PurchaseOrderBody body);

    /**
     * Takes no filters and accepts a cached range up to one day stale.
     */
    @GET("vintages/explore/_price_range")
    @Headers("Cache-Control: public, max-stale=86400")
    Call<PriceRange> getPriceRange();

    /**
     * Creates a cart entry from a PostCartBody. Country and state go in the query and are omitted
     * when null.
     */
    @POST("carts")
    Call<CartBackend> addItemToCart(@Body PostCartBody body, //
	    @Query("country") String countryCode, //
	    @Query("state") String stateCode);

    /**
     * requestOAuthTokenLogin, requestOAuthTokenExternal and refreshToken all post form fields to
     * oauth/token. The grant type is a caller-supplied argument, not a constant, so the caller
     * picks the grant that goes with the fields it fills. Credentials travel in the form body, not
     * the URL.
     */
    @POST("oauth/token")
    @FormUrlEncoded
    Call<OAuth> requestOAuthTokenLogin(@Field("grant_type") String grantType, //
	    @Field("username") String username, //
	    @Field("password") String password, //
	    @Field("client_id") String clientId, //
	    @Field("client_secret") String clientSecret);

    /**
     * For sign-in through an external network, sends that network's access token and user id
     * together with the client credentials.
     */
    @POST("oauth/token")
    @FormUrlEncoded
    Call<OAuth> requestOAuthTokenExternal(@Field("grant_type") String grantType, //
	    @Field("login_type") String loginType, //
	    @Field("access_token") String accessToken, //
	    @Field("external_user_id") String externalId, //
	    @Field("client_id") String clientId, //
	    @Field("client_secret") String clientSecret);

    /**
     * userId is boxed, so null drops the field. Its name is camel case, unlike the snake-case
     * fields next to it.
     */
    @POST("oauth/token")
    @FormUrlEncoded
    Call<OAuth> refreshToken(@Field("grant_type") String grantType, //
	    @Field("refresh_token") String refreshToken, //
	    @Field("client_id") String clientId, //
	    @Field("client_secret") String clientSecret, //
	    @Field("uuid") String uuid, //
	    @Field("userId") Long userId);

    /**
     * Posts both tokens to oauth/expire and discards the body. A null token leaves its field out.
     */
    @POST("oauth/expire")
    @FormUrlEncoded
    Call<Void> expireToken(@Field("access_token") String accessToken, //
	    @Field("refresh_token") String refreshToken);

    /**
     * The whole search text is passed pre-built as the single q parameter.
     */
    @GET("vintages/_find")
    Call<List<VintageBackend>> findVintages(@Query("q") String appendedQuery);

    /**
     * limit=50 is fixed in the path, so each search asks for at most fifty wineries.
     */
    @GET("wineries/_find?limit=50")
    Call<List<WineryBackend>> searchWineries(@Query("winery_name") String wineryName);

    /**
     * Both ids are Strings filling path segments. A null either way throws before the request is
     * built.
     */
    @GET("wineries/{winery_id}/vintages/{vintage_id}")
    @Headers("Cache-Control: public, max-stale=86400")
    Call<VintageBackend> getWineryVintage(@Path("winery_id") String wineryId, @Path("vintage_id") String vintageId);

    /**
     * Sends a free-form Gson JsonObject, so only the properties the caller adds are sent.
     */
    @PUT("users/{userId}")
    Call<UserBackend> updateUserSettings(@Path("userId") long userId, @Body JsonObject body);

    @GET("users/{userId}/grapes/{grapeId}/statistics")
    Call<UserOpinion> getGrapeDeepdiveYourOpinionCall(@Path("userId") long userId, @Path("grapeId") long grapeId);

    @GET("grapes/{grape_id}")
    Call<GrapeDeepdive> getGrape(@Path("grape_id") long grapeId);

    /**
     * getAllGrapes, getFoods and getWineStyleLevels take no arguments and read whole reference
     * lists; grapes arrive as an array, the others as Lists.
     */
    @GET("grapes")
    Call<Grape[]> getAllGrapes();

    @GET("foods")
    Call<List<Food>> getFoods();

    @GET("wine-styles/_levels")
    Call<List<WineStyleLevelBackend>> getWineStyleLevels();

    /**
     * Shares its URL with getWineStyles. This one is converted into model objects and accepts a
     * day of staleness.
     */
    @GET("wine-styles?include_details=true")
    @Headers("Cache-Control: public, max-stale=86400")
    Call<List<WineStyleBackend>> getWineStylesNoStream();

    @GET("wine-styles?include_details=true")
    @Streaming
    Call<ResponseBody> getWineStyles();

    /**
     * The argument named profileId fills the user_id segment, and the place details go in the
     * converted body.
     */
    @POST("users/{user_id}/places")
    Call<PlaceBackend> addPlace(@Path("user_id") long profileId, @Body AddPlaceBody body);

    @GET("users/{user_id}/places/_online")
    @Headers({ "Cache-Control: public, max-stale=86400" })
    Call<List<PlaceBackend>> getUserOnlinePlaces(@Path("user_id") long user_id);

    /**
     * Unlike getUserOnlinePlaces it carries no max-stale header, so only the normal cache rules
     * apply.
     */
    @GET("users/{user_id}/places/_offline")
    Call<List<PlaceBackend>> getUserOfflinePlaces(@Path("user_id") long user_id);

    /**
     * location is one pre-formatted string. radius is boxed, so null omits it, as does a null
     * country.
     */
    @GET("vintages/{vintage_id}/places")
    @Headers({ "Cache-Control: public, max-stale=86400" })
    Call<List<PlaceBackend>> getPlacesForVintage(@Path("vintage_id") long vintageId, //
	    @Query("location") String location, //
	    @Query("radius") Integer radius, //
	    @Query("country") String countryCode);

    @GET("places/{id}/vintages")
    @Headers({ "Cache-Control: public, max-stale=86400" })
    Call<List<VintageBackend>> getVintagesForPlace(@Path("id") long placeId);

    /**
     * Rating and note go form-encoded. The primitive float rating is always sent, while a null
     * note is left out.
     */
    @FormUrlEncoded
    @PUT("reviews/{id}")
    Call<ReviewBackend> updateReview(@Path("id") long reviewId, @Field("rating") float rating, @Field("note") String note);

    /**
     * Addresses the new review through a user vintage's server id; createReviewWithoutServerId
     * below addresses it by user and vintage ids instead.
     */
    @FormUrlEncoded
    @POST("user_vintages/{server_id}/reviews")
    Call<ReviewBackend> createReview(@Path("server_id") long serverId, @Field("rating") float rating, @Field("note") String note);

    @GET("user_vintages/{server_id}/reviews")
    Call<ReviewBackend> getReviewForServerId(@Path("server_id") long serverId);

    /**
     * userId is an int here, while the other user ids in this interface are long.
     */
    @FormUrlEncoded
    @POST("users/{user_id}/vintages/{vintage_id}/reviews")
    Call<ReviewBackend> createReviewWithoutServerId(@Path("user_id") int userId, @Path("vintage_id") long vintageId, //
	    @Field("rating") float rating, @Field("note") String note);

    @GET("reviews/{id}")
    Call<ReviewBackend> getReview(@Path("id") long reviewId);

    @DELETE("reviews/{id}")
    Call<Void> deleteReview(@Path("id") long reviewId);

    /**
     * limit and rating are boxed, and a null value drops its parameter from the request.
     */
    @GET("vintages/{vintage_id}/reviews")
    Call<List<ReviewBackend>> getReviewsForVintage(@Path("vintage_id") long vintageId, @Query("limit") Integer limit, @Query("rating") Integer rating);

    /**
     * A null vintageYear omits vintage_year, so the request then names no year.
     */
    @GET("wines/{wine_id}/reviews")
    Call<List<ReviewBackend>> getWineReviews(@Path("wine_id") long wineId, @Query("vintage_year") Integer vintageYear, @Query("limit") Integer limit);

    @GET("wines/{wine_id}/reviews/_following")
    Call<List<ReviewBackend>> getWineReviewsForUserFollowing(@Path("wine_id") long wineId, @Query("vintage_year") Integer vintageYear);

    /**
     * The ranked and latest review pages accept an answer only 60 seconds stale. start_from and
     * limit are primitives and always sent.
     */
    @Headers("Cache-Control: public, max-stale=60")
    @GET("wines/{wine_id}/reviews/_ranked")
    Call<List<ReviewBackend>> getHelpfulCommunityWineReviews(@Path("wine_id") long wineId, @Query("vintage_year") Integer vintageYear, @Query("start_from") int startFrom, @Query("limit") int limit);

    @Headers("Cache-Control: public, max-stale=60")
    @GET("wines/{wine_id}/reviews/_latest")
    Call<List<ReviewBackend>> getLatestCommunityWineReviews(@Path("wine_id") long wineId, @Query("vintage_year") Integer vintageYear, @Query("start_from") int startFrom, @Query("limit") int limit);

    @GET("users/{user_id}/wines/{wine_id}/reviews")
    Call<List<ReviewBackend>> getWineReviewsForUser(@Path("user_id") long userId, @Path("wine_id") long wineId);

    @GET("wineries/{winery_id}")
    @Headers({ "Cache-Control: public, max-stale=86400" })
    Call<WineryBackend> getWineryDetails(@Path("winery_id") long wineryId);

    /**
     * Same URL as getWineryDetails, but it takes a String id, so any string form of the identifier
     * can fill the segment.
     */
    @GET("wineries/{winery_id}")
    @Headers({ "Cache-Control: public, max-stale=86400" })
    Call<WineryBackend> getWineryDetailsFromSeo(@Path("winery_id") String wineryId);

    /**
     * The two exclusions are boxed Longs; null sends no exclusion, while the paging ints are
     * always sent.
     */
    @GET("wineries/{winery_id}/wines/reviews")
    Call<List<ReviewBackend>> getWineryReviews(@Path("winery_id") long wineryId, @Query("start_from") int startFrom, @Query("limit") int limit, //
	    @Query("exclude_wine_id") Long excludeWineId, @Query("exclude_vintage_id") Long excludeVintageId);

    @GET("wineries/{winery_id}/vintages/_best_rated")
    Call<List<VintageBackend>> getWineryBestRated(@Path("winery_id") long wineryId);

    /**
     * include_all_vintages is always sent. limit is boxed, so null omits it.
     */
    @GET("wineries/{winery_id}/wines")
    @Headers({ "Cache-Control: public, max-stale=86400" })
    Call<List<WineBackend>> getWineryWines(@Path("winery_id") long wineryId, @Query("include_all_vintages") boolean includeAllVintages, @Query("limit") Integer limit);

    /**
     * The vintage id is a String. includeTopLists is turned into text by Retrofit's string
     * conversion. Null labelId, priceId or state are omitted, while both winery flags are always
     * sent.
     */
    @GET("vintages/{vintage_id}")
    @Headers({ "Cache-Control: public, max-stale=86400" })
    Call<VintageBackend> getVintageDetails(@Path("vintage_id") String vintageId, //
	    @Query("include_full_winery") boolean include_full_winery, //
	    @Query("include_top_lists") TopListInclude includeTopLists, //
	    @Query("include_light_winery") boolean include_light_winery,
	    @Query("label_id") Long labelId, //
	    @Query("price_id") Integer priceId, //
	    @Query("state") String stateCode);

    @GET("activities/{id}")
    Call<ActivityItem> getActivityDetail(@Path("id") long id);

    @GET("top_lists/{toplist_id}")
    @Headers({ "Cache-Control: public, max-stale=86400" })
    Call<TopListBackend> getTopList(@Path("toplist_id") String toplistId);

    @GET("users/{user_id}/wine_styles/{wine_style_id}/top_lists")
    Call<List<TopListBackend>> getTopListForWineStyle(@Path("user_id") long userId, @Path("wine_style_id") long wineStyleId, @Query("include_items") boolean includeItems);

    /**
     * filter is a free string passed as given. Null country or state drop out, and a day of
     * staleness is allowed.
     */
    @GET("users/{user_id}/top_lists")
    @Headers({ "Cache-Control: public, max-stale=86400" })
    Call<List<TopListBackend>> getTopLists(@Path("user_id") long userId, //
	    @Query("filter") String filter, //
	    @Query("country") String countryCode, //
	    @Query("state") String stateCode);

    /**
     * Paging and rating are boxed here, so each null argument is left out of the query.
     */
    @GET("users/{user_id}/activities/_ratings")
    Call<List<ActivityItem>> getRatingActivities(@Path("user_id") long userId, //
	    @Query("start_from") Integer startFrom, //
	    @Query("limit") Integer limit, //
	    @Query("rating") Integer ratingId);

    /**
     * startFrom is a long in this call and in getActivities, whereas most paged calls use int.
     */
    @GET("users/{userId}/activities")
    Call<List<ActivityItem>> getUserLatestActivities(@Path("userId") long userId, @Query("start_from") long startFrom, //
	    @Query("limit") int limit);

    @GET("activities")
    Call<List<ActivityItem>> getActivities(@Query("start_from") long startFrom, //
	    @Query("limit") int limit);

    /**
     * Both include flags are primitive booleans and always sent.
     */
    @GET("users/{userId}")
    Call<UserBackend> getUserInfo(@Path("userId") long userId, //
	    @Query("include_relationship") boolean includeRelationship, //
	    @Query("include_ranking") boolean includeRanking);

    /**
     * Boxed paging: null startFrom or limit omits that parameter.
     */
    @GET("users/{user_id}/wishlist")
    Call<List<UserVintageBackend>> getWishlistForUser(
	    @Path("user_id") long userId, //
	    @Query("start_from") Integer startFrom, //
	    @Query("limit") Integer limit);

    @GET("users/{user_id}/wishlist/share_link")
    Call<WishlistShareLink> getWishlistShareLink(@Path("user_id") long userId);

    /**
     * Sends an arbitrary Object as the body, serialized by the registered converter, and discards
     * the answer.
     */
    @PUT("scans/label/{label_id}/_rematch")
    Call<Void> rematchLabel(@Path("label_id") long labelId, @Body Object body);

    /**
     * createNewUser and createUnregisteredUser both POST to users; only the body type differs.
     */
    @POST("users")
    Call<UserBackend> createNewUser(@Body CreateNewUserBody body);

    /**
     * The year fills a path segment as a String, so a null year throws.
     */
    @POST("wines/{wine_id}/years/{year}")
    Call<VintageBackend> createNewVintage(@Path("wine_id") long wineId, //
	    @Path("year") String year, //
	    @Body CreateNewVintageBody body);

    @FormUrlEncoded
    @POST("wines/{wine_id}/corrections")
    Call<Void> addWineUserCorrections(@Field("wine_name") String wineName, //
	    @Field("producer") String producer, //
	    @Field("vintage_year") String vintageYear, //
	    @Field("wine_type_id") int wineTypeId, //
	    @Field("region") String region, //
	    @Field("country") String country, //
	    @Field("grape") String grape, //
	    @Path("wine_id") long wineId, //
	    @Field("note") String note);

    /**
     * includeFull is boxed; null omits include_full.
     */
    @GET("user_vintages/{user_vintage_id}")
    Call<UserVintageBackend> getUserVintage(@Path("user_vintage_id") long userVintageId, @Query("include_full") Boolean includeFull);

    @GET("vintages/{vintage_id}/cellar_action")
    Call<CellarActionBackend> getCellarAction(@Path("vintage_id") long vintageId);

    /**
     * location and term are plain strings, each dropped when null. A day of staleness is allowed.
     */
    @GET("places")
    @Headers("Cache-Control: public, max-stale=86400")
    Call<List<PlaceBackend>> getNearByPlaces(@Query("location") String location, @Query("term") String term);

    /**
     * The trailing slash is kept in the requested path.
     */
    @GET("user_vintages/")
    Call<List<UserVintageBackend>> getUserVintages(@Query("start_from") Integer startFrom, @Query("limit") Integer limit);

    @DELETE("user_vintages/{user_vintage_id}")
    Call<Void> deleteUserVintage(@Path("user_vintage_id") long userVintageId);

    /**
     * The three updates of a user vintage below are called through soltatorGoNullsApi, so a null
     * place or price is sent as null and clears it.
     */
    @PUT("user_vintages/{user_vintage_id}/location")
    Call<UserVintageBackend> locationUserVintage(@Path("user_vintage_id") long userVintageId, @Body LocationUserVintageBody body);

    /**
     * Like locationUserVintage, returns the updated UserVintageBackend after the change.
     */
    @PUT("user_vintages/{user_vintage_id}/price")
    Call<UserVintageBackend> addPriceUserVintage(@Path("user_vintage_id") long userVintageId, @Body AddPriceUserVintageBody body);

    @PUT("user_vintages/{user_vintage_id}/wishlist")
    Call<UserVintageBackend> wishlistUserVintage(@Path("user_vintage_id") long userVintageId, @Body WishlistUserVintageBody body);

    @POST("users")
    Call<UserBackend> createUnregisteredUser(@Body Object body);

    @GET("announcements")
    Call<Announcement> getAnnouncements();

    /**
     * DELETE without a body; the SocialNetwork value becomes the network query through Retrofit's
     * string conversion.
     */
    @DELETE("users/_external")
    Call<Void> disconnectFromSocialNetwork(@Query("network") SocialNetwork socialNetwork);

    /**
     * The four text filters are omitted when null, while the three include flags and the paging
     * ints are always sent.
     */
    @GET("users/_find")
    Call<List<UserBackend>> findUsers(@Query("start_from") int startFrom, //
	    @Query("limit") int limit, //
	    @Query("name") String name, //
	    @Query("bio") String bio, //
	    @Query("country") String countryCode, //
	    @Query("state") String stateCode, //
	    @Query("include_extended") boolean includeExtended, //
	    @Query("include_relationship") boolean includeRelationship, //
	    @Query("include_statistics") boolean includeStatistics);

    @GET("users/{user_id}/following")
    Call<List<UserBackend>> getFollowing(@Path("user_id") long userId, //
	    @Query("start_from") int startFrom, //
	    @Query("limit") int limit, //
	    @Query("include_relationship") boolean includeRelationship);

    /**
     * Posts a String body. unlikeActivity, at the end of the interface, removes a like by activity
     * and like ids.
     */
    @POST("activities/{activity_id}/likes")
    Call<LikeBasic> likeActivity(@Path("activity_id") long activityId, @Body String body);

    /**
     * The country code is sent twice, as a path segment and separately as the country query. Here
     * a cached answer may be up to 600 seconds (ten minutes) stale.
     */
    @Headers("Cache-Control: public, max-stale=600")
    @GET("countries/{country_code}/promos")
    Call<List<Promo>> getPromos(@Path("country_code") String countryCode, //
	    @Query("country") String isoCountryCode, //
	    @Query("state") String stateCode);

    @GET("users/_friends")
    Call<List<UserBackend>> getSocialFriends(@Query("network") SocialNetwork socialNetwork, //
	    @Query("external_id") String externalId, //
	    @Query("access_token") String accessToken);

    /**
     * The token is sent form-encoded in the body, unlike getSocialFriends, which puts access_token
     * in the query string.
     */
    @POST("users/_gmail_contacts")
    @FormUrlEncoded
    Call<List<UserBackend>> importGmailContacts(@Field("access_token") String accessToken);

    /**
     * Connecting posts form fields to users/_external, while disconnectFromSocialNetwork sends
     * DELETE to the same path with network as a query.
     */
    @FormUrlEncoded
    @POST("users/_external")
    Call<Void> connectToSocialNetwork(@Field("network") SocialNetwork socialNetwork, //
	    @Field("external_id") String externalId, //
	    @Field("access_token") String accessToken);

    @Headers({ "Cache-Control: public, max-stale=86400" })
    @GET("regions/{region_id}")
    Call<RegionBackend> getRegion(@Path("region_id") long regionId);

    @Headers({ "Cache-Control: public, max-stale=86400" })
    @GET("merchants/{merchant_id}")
    Call<MerchantBackend> getMerchant(@Path("merchant_id") String merchantId);

    /**
     * vc_only=true is fixed in the path. The name, country and state filters drop out when null.
     */
    @Headers({ "Cache-Control: public, max-stale=86400" })
    @GET("merchants/_find?vc_only=true")
    Call<List<MerchantBackend>> getMerchants(@Query("name") String name, //
	    @Query("start_from") int startFrom, //
	    @Query("limit") int limit, //
	    @Query("country") String countryCode, //
	    @Query("state") String stateCode);

    /**
     * Multipart upload. The caller builds the file part, including its form name and media type,
     * and image_type=jpg is fixed in the path. Location and flag values are boxed, each left out
     * when null.
     */
    @Multipart
    @POST("scans/label?image_type=jpg")
    Call<BasicLabelScan> uploadImageFile(@Query("location_latitude") Double latitude, //
	    @Query("location_longitude") Double longitude, //
	    @Query("location_accuracy") Float accuracy, //
	    @Query("add_user_vintage") Boolean addUserVintage, //
	    @Query("queue_tier_matching") Boolean queueTierMatching, //
	    @Query("debug_should_fail") Boolean debugShouldFail, //
	    @Part MultipartBody.Part filePart);

    /**
     * Unlike the label upload, the image type here is a query argument chosen by the caller.
     */
    @Multipart
    @POST("scans/menu")
    Call<MenuScanBasic> uploadMenuImageFile(@Query("location_latitude") Double latitude, //
	    @Query("location_longitude") Double longitude, //
	    @Query("location_accuracy") Float accuracy, //
	    @Query("image_type") String imageType, //
	    @Part MultipartBody.Part filePart);

    /**
     * Menu scans are addressed by int ids in these three calls but by a long menu id in
     * updateWineMenuScanMatch.
     */
    @GET("scans/menu/{menuScanId}")
    Call<MenuScanFull> getMenuScan(@Path("menuScanId") int menuScanId);

    /**
     * A Map body carries the edits; a null locationId omits location_id.
     */
    @PUT("scans/menu/{menuScanId}")
    Call<MenuScanFull> editMenuScan(@Path("menuScanId") int menuScanId, @Body Map body, @Query("location_id") Long locationId);

    /**
     * vintageId is primitive and always sent, a null text is dropped, and the body is an arbitrary
     * Object.
     */
    @PUT("scans/menu/{menu_id}/matches/{match_id}")
    Call<MenuScanMatch<VintageBackend>> updateWineMenuScanMatch(@Path("menu_id") long menuId, @Path("match_id") long matchId, @Query("vintage_id") long vintageId, @Query("text") String text,
	    @Body Object body);

    @DELETE("scans/menu/{menuScanId}")
    Call<MenuScanFull> deleteMenuScan(@Path("menuScanId") int menuScanId);

    @GET("scans/label/{id}")
    Call<LabelScanBackend> getLabel(@Path("id") long id);

    /**
     * Overloads getLabel(long) on the same path; Java picks the overload by the argument's static
     * type.
     */
    @GET("scans/label/{id}")
    Call<LabelScanBackend> getLabel(@Path("id") String id);

    @DELETE("scans/label/{id}")
    Call<Void> deleteLabel(@Path("id") String id);

    /**
     * The three query values are boxed, so only the non-null ones are sent.
     */
    @PUT("scans/label/{id}")
    Call<LabelScanBackend> editLabel(@Path("id") String id, @Query("location_id") Long locationId, @Query("add_user_vintage") Boolean addUserVintage,
	    @Query("queue_tier_matching") Boolean queueTierMatching);

    /**
     * Host-root path with both codes as segments; a null code throws before any request.
     */
    @GET("/market_message/random/{country_code}/{state_code}")
    Call<List<String>> getRandomMarketMessage(@Path("country_code") String countryCode, @Path("state_code") String stateCode);

    @GET("tracking_events")
    Call<List<MixPanelData>> getTrackingEvents();

    /**
     * vintage_ids is passed as one pre-joined string, and the boxed paging values drop out when
     * null.
     */
    @GET("wishlist/top_ratings")
    Call<List<ReviewBackend>> getWishlistTopRatings(@Query("vintage_ids") String appendedQuery, @Query("start_from") Integer startFrom, @Query("limit") Integer limit);

    @GET("currencies")
    Call<List<DbCurrency>> getDbCurrencies();

    @GET("users/{user_id}/wine-styles")
    Call<List<UserWineStyleBackend>> getUserStyles(@Path("user_id") long userId);

    @GET("users/{user_id}/wine-styles/{wine_style_id}")
    Call<UserWineStyleBackend> getUserStyle(@Path("user_id") long userId, @Path("wine_style_id") long wineStyleId);

    /**
     * The ids of the wine styles recommended to the user.
     */
    @GET("users/{user_id}/wine-styles/_recommendations")
    Call<List<Integer>> getUsersWineStylesRecommendation(@Path("user_id") long userId);

    @GET("users/{user_id}/roles")
    Call<List<UserRole>> getUserRoles(@Path("user_id") long userId);

    /**
     * The price bounds and limit are boxed, and each null value is omitted.
     */
    @GET("users/{user_id}/vintages/_recommendations")
    Call<List<VintageBackend>> getUserRecommendations(@Path("user_id") long userId, //
	    @Query("price_range_min") Float priceRangeMin, //
	    @Query("price_range_max") Float priceRangeMax, //
	    @Query("limit") Integer limit);

    /**
     * Second explore overload. It takes no merchant segment, lacks the discount_prices, q and
     * vintage_ids filters and the fixed min_ratings_count, and returns ExploreResult. The two
     * overloads are told apart by their parameter lists.
     */
    @Headers("Cache-Control: public, max-stale=86400")
    @GET("vintages/_explore")
    Call<ExploreResult> explore(@Query("start_from") int startFrom, //
	    @Query("limit") int limit,//
	    @Query("wine_style_ids[]") List<Long> wineStyleIds, //
	    @Query("wine_type_ids[]") List<Integer> wineTypeIds, //
	    @Query("country_codes[]") List<String> countryCodes, //
	    @Query("grape_ids[]") List<Long> grapeIds, //
	    @Query("food_ids[]") List<Long> foodIds, //
	    @Query("region_ids[]") List<Long> regionIds, //
	    @Query("min_rating") Float minRating, //
	    @Query("wine_years[]") List<Integer> wineYears, //
	    @Query("price_range_min") Float priceRangeMin, //
	    @Query("price_range_max") Float priceRangeMax,//
	    @Query("vc_only") Boolean vc_only, //
	    @Query("currency_code") Currency currencyCode, //
	    @Query("state") String stateCode);

    @GET("volumes")
    Call<List<Volume>> getVolumes();

    /**
     * Posts an AddWineBody for one user and vintage pair and returns the resulting
     * UserVintageBackend.
     */
    @POST("users/{user_id}/vintages/{vintage_id}")
    Call<UserVintageBackend> addWine(@Path("user_id") long userId, //
	    @Path("vintage_id") long vintageId, //
	    @Body AddWineBody body);

    /**
     * Removes a like by both ids; the Void answer keeps only the status.
     */
    @DELETE("activities/{activity_id}/likes/{like_id}")
    Call<Void> unlikeActivity(@Path("activity_id") long activityId, @Path("like_id") long likeId);
}
