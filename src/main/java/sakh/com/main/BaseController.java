/*
 * Base of the network controllers. A subclass builds a path and calls one of the get or post
 * helpers; the base sends the request on a shared OkHttp client with a cookie of install id, auth
 * token and build number. The body is parsed with a shared Gson that has the custom deserializers
 * registered, and observers are told on the main thread. A controller keeps at most one call in
 * flight: a new request cancels the old one, and a reply is dropped unless its call is still the
 * current one. The last response and error message stay readable through getResult and
 * getErrorMessage.
 */
package sakh.com.main;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivario.app.BuildConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import sakh.com.afisha.EventItem;
import sakh.com.authenticate.SakhAccountResponse;
import sakh.com.business.BusinessCategoriesResponse;
import sakh.com.business.CompaniesItemsResponse;
import sakh.com.business.CompanyCountsResponse;
import sakh.com.currency.CurrencyResponse;
import sakh.com.deserializers.billboard.EventRatingDeserializer;
import sakh.com.deserializers.business.BusinessCategoriesDeserializer;
import sakh.com.deserializers.business.BusinessCompaniesCountDeserializer;
import sakh.com.deserializers.business.BusinessCompaniesListDeserializer;
import sakh.com.deserializers.currencies.CurrenciesDeserializer;
import sakh.com.deserializers.estate.EstateMainPageDeserializer;
import sakh.com.deserializers.horoscopes.HoroscopeDeserializer;
import sakh.com.deserializers.job.JobAllNotificationsDeserializer;
import sakh.com.deserializers.job.JobMainPageDeserializer;
import sakh.com.deserializers.market.BusinessProfileItemsDeserializer;
import sakh.com.deserializers.market.MarketSellerDeserializer;
import sakh.com.deserializers.movie.MovieDetailsDeserializer;
import sakh.com.deserializers.movie.MovieListDeserializer;
import sakh.com.deserializers.movie.MoviesCategoriesDeserializer;
import sakh.com.deserializers.profile.ProfileDeserializer;
import sakh.com.deserializers.profile.SakhAccountDeserializer;
import sakh.com.deserializers.start.ItemAutoDeserializer;
import sakh.com.deserializers.start.ItemJobDeserializer;
import sakh.com.deserializers.start.StartItemsDeserializer;
import sakh.com.deserializers.tides.TidesDeserializer;
import sakh.com.estate.main.EstateMainPageResponse;
import sakh.com.horoscope.HoroscopeResponse;
import sakh.com.job.main.pages.main.JobMainPageResponse;
import sakh.com.job.notifications.JobAllNotificationsResponse;
import sakh.com.market.sellers.MarketSeller;
import sakh.com.movies.MovieCategoriesResponse;
import sakh.com.movies.MovieDetailsResponse;
import sakh.com.movies.MoviesListResponse;
import sakh.com.profile.ProfileResponse;
import sakh.com.start.models.StartListItem;
import sakh.com.start.models.auto.ItemAuto;
import sakh.com.start.models.job.ItemJob;
import sakh.com.weather.tides.TidesResponse;

/**
 * Loads one portal document at a time and parses it into a BaseResponse subclass. Observers hear
 * onStarted, then onSucceeded or onFailed, always on the main thread.
 */
public abstract class BaseController {

    /**
     * The portal's address. The system property "portal.url" points it elsewhere (a local server in
     * runs and tests); it must be set before the first controller class loads, since several build
     * constant URLs from these fields.
     */
    public static String BASE_URL = System.getProperty("portal.url", "https://api.portal.example");
    /**
     * Built from BASE_URL once, when the class initializes, so assigning BASE_URL later changes
     * neither this nor API_URL.
     */
    public static String LEGACY_API_URL = BASE_URL + "/android/ghsJKds78dfsdg";
    /**
     * The newer API sits at the portal root; the NewAPI helpers prepend this value, and the other
     * path helpers prepend LEGACY_API_URL.
     */
    public static String API_URL = BASE_URL;

    /**
     * Serves as the message for network failures, HTTP error statuses and unreadable bodies alike;
     * an error reported inside the JSON keeps its own error_text.
     */
    public static final String ERROR_NO_CONNECTION = "Нет соединения с сервером. Повторите запрос позже.";
    /**
     * The token type that getAuthToken asks AccountManager for.
     */
    public static final String AUTH_TOKEN_TYPE = "com.mivario.account.TOKEN_FULL_ACCESS";

    /**
     * One client for all controllers, so connections and the dispatcher are shared; it allows 30
     * seconds for connecting and 30 seconds for each read.
     */
    protected static final OkHttpClient mHttpClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Shared by all controllers and exposed through getGson; each type listed here is parsed by
     * its registered deserializer instead of by its field annotations.
     */
    protected static final Gson mGson = new GsonBuilder()
            .registerTypeAdapter(EventItem.Rating.class, new EventRatingDeserializer())
            .registerTypeAdapter(BusinessCategoriesResponse.class, new BusinessCategoriesDeserializer())
            .registerTypeAdapter(CompaniesItemsResponse.class, new BusinessCompaniesListDeserializer())
            .registerTypeAdapter(CompanyCountsResponse.class, new BusinessCompaniesCountDeserializer())
            .registerTypeAdapter(CurrencyResponse.class, new CurrenciesDeserializer())
            .registerTypeAdapter(EstateMainPageResponse.class, new EstateMainPageDeserializer())
            .registerTypeAdapter(HoroscopeResponse.class, new HoroscopeDeserializer())
            .registerTypeAdapter(JobAllNotificationsResponse.class, new JobAllNotificationsDeserializer())
            .registerTypeAdapter(JobMainPageResponse.class, new JobMainPageDeserializer())
            .registerTypeAdapter(MarketSeller.class, new MarketSellerDeserializer())
            .registerTypeAdapter(MovieCategoriesResponse.class, new MoviesCategoriesDeserializer())
            .registerTypeAdapter(MovieDetailsResponse.class, new MovieDetailsDeserializer())
            .registerTypeAdapter(MoviesListResponse.class, new MovieListDeserializer())
            .registerTypeAdapter(ProfileResponse.class, new ProfileDeserializer())
            .registerTypeAdapter(SakhAccountResponse.class, new SakhAccountDeserializer())
            .registerTypeAdapter(sakh.com.market.sellers.business.models.Section.class, new BusinessProfileItemsDeserializer())
            .registerTypeAdapter(StartListItem.class, new StartItemsDeserializer())
            .registerTypeAdapter(ItemAuto.class, new ItemAutoDeserializer())
            .registerTypeAdapter(ItemJob.class, new ItemJobDeserializer())
            .registerTypeAdapter(TidesResponse.class, new TidesDeserializer())
            .create();

    /**
     * OkHttp calls back on its own worker threads; every state change and notification is posted
     * through this handler so that it runs on the main thread.
     */
    private static final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Each controller has its own observers; registerObserver skips a listener that is already
     * present.
     */
    private final ArrayList<DataLoadListener> mObservers = new ArrayList<>();
    /**
     * The call in flight, or null when idle; a callback compares its own call against this field
     * to detect that it has been superseded.
     */
    private Call mCall;
    /**
     * The last parsed response, whether a success or an error; a failure replaces an earlier
     * success here.
     */
    protected BaseResponse mResponse;
    protected String mErrorMessage;

    public static Gson getGson() {
        return mGson;
    }

    public static OkHttpClient getHttpClient() {
        return mHttpClient;
    }

    public static String getAppVersionCode() {
        return String.valueOf(BuildConfig.VERSION_CODE);
    }

    /**
     * A random id made once per install and kept in the default preferences.
     */
    public static String getGuid() {
        // Without an application context the id is the empty string and nothing is stored.
        Context context = SakhApp.getContext();
        if (context == null)
            return "";
        // The first call creates a random UUID and stores it; apply writes to disk in the
        // background, but later reads get the same value from the in-memory preferences.
        String guid = PreferenceManager.getDefaultSharedPreferences(context).getString("guid", null);
        if (guid == null) {
            guid = UUID.randomUUID().toString();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("guid", guid).apply();
        }
        return guid;
    }

    /**
     * The signed-in account's token, or the empty string without an account.
     */
    public static String getAuthToken() {
        if (!SakhApp.isAccountExists())
            return "";
        // peekAuthToken only reads a cached token and does not ask the authenticator, so a missing
        // or invalidated token yields the empty string.
        String token = AccountManager.get(SakhApp.getContext()).peekAuthToken(SakhApp.getCurrentAccount(), AUTH_TOKEN_TYPE);
        return token == null ? "" : token;
    }

    public static String getCookieString() {
        // The version code fills both the version field and the build field; for example, code 57
        // gives "guid=<id>;token=<token>;version=57;build=57".
        return String.format("guid=%s;token=%s;version=%s;build=%s",
                getGuid(), getAuthToken(), getAppVersionCode(), getAppVersionCode());
    }

    public void registerObserver(DataLoadListener listener) {
        // Registering the same listener twice still gets it only one notification per event.
        if (!mObservers.contains(listener))
            mObservers.add(listener);
    }

    public void unregisterObserver(DataLoadListener listener) {
        mObservers.remove(listener);
    }

    public boolean isWorking() {
        // True from the moment a request is sent until its result has been handled on the main
        // thread.
        return mCall != null;
    }

    public BaseResponse getLastResponse() {
        return mResponse;
    }

    public Object getResult() {
        // After a failure mResponse holds the error response, so this returns that object's
        // content, not the earlier success.
        return mResponse == null ? null : mResponse.getContent();
    }

    public void clearResult() {
        mResponse = null;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    /**
     * Cancels the request under way; subclasses also drop their shared instance.
     */
    public void destroy() {
        if (mCall != null)
            mCall.cancel();
    }

    /**
     * Runs on the main thread after a successful parse, before the observers hear of it.
     */
    protected void onLoadDataSucceeded() {
    }

    protected void notifyStarted() {
        // Iterates over a copy so that a listener can register or unregister during the callback
        // without a ConcurrentModificationException.
        for (DataLoadListener listener : new ArrayList<>(mObservers))
            listener.onStarted(this);
    }

    protected void notifySucceeded() {
        // Iterates over a copy for the same reason as notifyStarted.
        for (DataLoadListener listener : new ArrayList<>(mObservers))
            listener.onSucceeded(this);
    }

    protected void notifyFailed() {
        // Iterates over a copy for the same reason as notifyStarted.
        for (DataLoadListener listener : new ArrayList<>(mObservers))
            listener.onFailed(this);
    }

    /**
     * Parses the body into classType; an HTTP error status becomes an ErrorResponse.
     */
    protected Object validateResponse(Response response, Class<?> classType) throws IOException {
        try {
            // An HTTP error status keeps its status code in the ErrorResponse, and the body is
            // never read.
            if (!response.isSuccessful())
                return new ErrorResponse(response.code(), ERROR_NO_CONNECTION);
            // Gson returns null for an empty body; that case is turned into an IOException so the
            // caller treats it like a failed read.
            Object result = mGson.fromJson(response.body().charStream(), classType);
            if (result == null)
                throw new IOException("Empty response");
            return result;
        } catch (RuntimeException e) {
            // Gson reports malformed JSON as RuntimeExceptions; wrapping them lets sendRequest
            // handle every parse failure in its single IOException catch.
            throw new IOException(e);
        } finally {
            // Closing in finally releases the connection on every path, including the early return
            // for an error status.
            response.close();
        }
    }

    protected void getRequest(String url, Class<? extends BaseResponse> classType) {
        // url is a path beginning with '/', such as "/endpoint/confirm?...", appended to the
        // legacy base.
        getRequestDirectUrl(LEGACY_API_URL + url, classType);
    }

    protected void getRequestNewAPI(String url, Class<? extends BaseResponse> classType) {
        getRequestDirectUrl(API_URL + url, classType);
    }

    protected void getRequestDirectUrl(String url, Class<? extends BaseResponse> classType) {
        sendRequest(newRequest(url).build(), classType);
    }

    protected void postRequest(String url, Map<String, ?> params, Class<? extends BaseResponse> classType) {
        postRequestDirectUrl(LEGACY_API_URL + url, params, classType);
    }

    protected void postRequestNewAPI(String url, Map<String, ?> params, Class<? extends BaseResponse> classType) {
        postRequestDirectUrl(API_URL + url, params, classType);
    }

    /**
     * Sends the parameters as a form; a collection value sends one field per element.
     */
    protected void postRequestDirectUrl(String url, Map<String, ?> params, Class<? extends BaseResponse> classType) {
        // Entries with a null value are left out. A collection value such as [1, 2] under the key
        // "ids" sends ids=1 and ids=2 as two form fields.
        FormBody.Builder body = new FormBody.Builder();
        if (params != null)
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getValue() instanceof Collection) {
                    for (Object value : (Collection<?>) entry.getValue())
                        body.add(entry.getKey(), String.valueOf(value));
                } else if (entry.getValue() != null) {
                    body.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        sendRequest(newRequest(url).post(body.build()).build(), classType);
    }

    private Request.Builder newRequest(String url) {
        // The cookie is rebuilt for each request, so a token from a newly signed-in account goes
        // out with the next call.
        return new Request.Builder()
                .url(url)
                .addHeader("User-Agent", ContentLoader.USER_AGENT)
                .addHeader("Cookie", getCookieString());
    }

    private void sendRequest(Request request, final Class<? extends BaseResponse> classType) {
        // Cancelling the previous call makes its callbacks find mCall changed, so they are
        // ignored.
        if (mCall != null)
            mCall.cancel();
        final Call call = mHttpClient.newCall(request);
        // mCall is set before notifyStarted, so observers already see isWorking() as true inside
        // onStarted.
        mCall = call;
        notifyStarted();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                mMainHandler.post(() -> {
                    // A superseded call must neither clear mCall nor notify, or it would end the
                    // newer request's state.
                    if (mCall != call)
                        return;
                    mCall = null;
                    onError(new ErrorResponse(ERROR_NO_CONNECTION));
                });
            }

            @Override
            public void onResponse(Call c, Response response) {
                BaseResponse parsed;
                try {
                    // Parsing runs on the OkHttp thread, off the main thread; only the finished
                    // result is posted.
                    parsed = (BaseResponse) validateResponse(response, classType);
                } catch (IOException e) {
                    parsed = new ErrorResponse(ERROR_NO_CONNECTION);
                }
                final BaseResponse result = parsed;
                mMainHandler.post(() -> {
                    if (mCall != call)
                        return;
                    mCall = null;
                    // A successful HTTP reply whose JSON sets "error" to true also ends in
                    // onFailed, with the server's error_text as the message.
                    if (result.isError()) {
                        onError(result);
                    } else {
                        // On success the response is stored and the previous error is cleared
                        // before the subclass hook and the observers run.
                        mResponse = result;
                        mErrorMessage = null;
                        onLoadDataSucceeded();
                        notifySucceeded();
                    }
                });
            }
        });
    }

    private void onError(BaseResponse response) {
        // The error response replaces the last result, so getResult after a failure no longer
        // returns the earlier data.
        mResponse = response;
        mErrorMessage = response.getErrorMessage();
        notifyFailed();
    }
}
