/*
 * Abstract holder for the app's API service objects, which all share one RequestExecutor and one
 * ServiceInfo. The constructor first lets the application's object graph inject the poll and
 * activity-feed services. It then calls each abstract create method, so subclasses choose the
 * concrete implementations, and hands each service the same ServiceInfo. Callers fetch the
 * services through the getters. URL helpers add the event's application id, build JavaScript SDK
 * URLs from the API v2 base, and sign URLs through the executor, which also holds the user
 * credentials.
 */
package me.welretor.api.impl;

import android.support.annotation.NonNull;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.api.RequestExecutor;
import me.welretor.api.SigningMethod;
import me.welretor.api.impl.base.LeadBaseService;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.model.v2.services.ActivityFeedV2Service;
import me.welretor.api.model.v2.services.AdminV2Service;
import me.welretor.api.model.v2.services.BoothV2Service;
import me.welretor.api.model.v2.services.CollateralService;
import me.welretor.api.model.v2.services.ItemsV2Service;
import me.welretor.api.model.v2.services.MetadataTagsV2Service;
import me.welretor.api.model.v2.services.NotificationService;
import me.welretor.api.model.v2.services.PollService;
import me.welretor.api.model.v2.services.ProductService;
import me.welretor.api.model.v2.services.RecommendationService;
import me.welretor.api.model.v2.services.RequestMeetingService;
import me.welretor.api.model.v2.services.SurveysV2Service;
import me.welretor.api.model.v2.services.TargetedOfferService;
import me.welretor.api.model.v2.services.UserV2Service;
import me.welretor.api.model.v2.services.UtilitiesService;
import me.welretor.image.Utils;

import org.apache.commons.lang3.StringUtils;

public abstract class ServiceProvider {

    /**
     * Used by every method here that touches credentials or signing; the services themselves
     * receive only serviceInfo in this class.
     */
    private RequestExecutor requestExecutor;
    private ServiceInfo serviceInfo;

    private SurveysV2Service surveyService;
    private LeadBaseService leadBaseService;
    private AdminV2Service adminV2Service;
    private UserV2Service userV2Service;
    private ItemsV2Service itemsV2Service;
    private UtilitiesService utilitiesService;
    private NotificationService notificationService;
    private MetadataTagsV2Service metadataTagsV2Service;
    private CollateralService collateralService;
    private ProductService productService;
    private BoothV2Service boothV2Service;
    private RequestMeetingService requestMeetingService;
    private RecommendationService recommendationService;
    private TargetedOfferService targetedOfferService;

    /**
     * Package-private rather than private so the Dagger adapter in this package can assign them;
     * they are filled by injection, not by a create method.
     */
    @Inject ActivityFeedV2Service activityFeedV2Service;
    @Inject PollService pollService;

    public ServiceProvider(RequestExecutor requestExecutor, ServiceInfo serviceInfo) {
        // Injection has to come first: activityFeedV2Service and pollService are dereferenced
        // later in this constructor and would still be null without it.
        WelreTorApplication.getInstance().getObjectGraph().inject(this);
        this.requestExecutor = requestExecutor;
        this.serviceInfo = serviceInfo;
        // The create methods are subclass overrides called during superclass construction, so they
        // run before any field initializer or constructor body of the subclass and must not depend
        // on subclass state. Each result must be non-null, because setServiceInfo is called on it
        // at once.
        surveyService = createSurveyService();
        surveyService.setServiceInfo(this.serviceInfo);
        activityFeedV2Service.setServiceInfo(this.serviceInfo);
        leadBaseService = createLeadBaseService();
        leadBaseService.setServiceInfo(this.serviceInfo);
        adminV2Service = createAdminV2Service();
        adminV2Service.setServiceInfo(this.serviceInfo);
        userV2Service = createUserV2Service();
        userV2Service.setServiceInfo(this.serviceInfo);
        itemsV2Service = createItemsV2Service();
        itemsV2Service.setServiceInfo(this.serviceInfo);
        utilitiesService = createUtilitiesService();
        utilitiesService.setServiceInfo(this.serviceInfo);
        notificationService = createNotificationService();
        notificationService.setServiceInfo(this.serviceInfo);
        metadataTagsV2Service = createSocialV2Service();
        metadataTagsV2Service.setServiceInfo(this.serviceInfo);
        collateralService = createCollateralService();
        collateralService.setServiceInfo(this.serviceInfo);
        productService = createProductService();
        productService.setServiceInfo(this.serviceInfo);
        requestMeetingService = createRequestMeetingService();
        requestMeetingService.setServiceInfo(this.serviceInfo);
        // Goes through the setter and getter instead of the field, so a subclass override of
        // either one takes part here.
        setBoothV2Service(createBoothV2Service());
        getBoothV2Service().setServiceInfo(this.serviceInfo);
        recommendationService = createRecommendationService();
        recommendationService.setServiceInfo(this.serviceInfo);
        targetedOfferService = createTargetedOfferService();
        targetedOfferService.setServiceInfo(this.serviceInfo);
        pollService.setServiceInfo(this.serviceInfo);
    }

    public RecommendationService getRecommendationService() {
        return recommendationService;
    }

    /**
     * Replaces only the stored reference; the new service does not get serviceInfo set here, so
     * the caller must configure it.
     */
    public void setRecommendationService(RecommendationService recommendationService) {
        this.recommendationService = recommendationService;
    }

    /**
     * Credentials are stored only in the shared RequestExecutor, not in this class.
     */
    public void setCredentials(String userId, String passwordToken) {
        requestExecutor.setCredentials(userId, passwordToken);
    }

    /**
     * Using EventConfig, add the application id to the url.
     */
    public String appendAppId(String url) {
        // Returns the url unchanged when there is no manager, no event config or a blank id. With
        // id 42, "a/b" becomes "a/b?applicationid=42" and "a/b?x=1" becomes
        // "a/b?x=1&applicationid=42". The id is appended as is, without URL encoding, and url must
        // be non-null once an id exists.
        EventConfigManager eventConfigManager = EventConfigManager.getInstance(WelreTorApplication.getInstance());
        if (eventConfigManager != null && eventConfigManager.getEventConfig() != null) {
            String appId = eventConfigManager.getEventConfig().getId();
            if (StringUtils.isNotBlank(appId)) {
                if (url.contains("?")) {
                    url = url + "&";
                } else {
                    url = url + "?";
                }
                url += "applicationid=" + appId;
            }
        }

        return url;
    }

    /**
     * Delegates to the one-argument signing overload, unlike createSignedJavaScriptSDKUrl, which
     * names SigningMethod.USER_PASSWORD_TOKEN explicitly.
     */
    public String signWithOauth(String url) {
        return requestExecutor.signWithOAuth(url);
    }

    public String createSignedJavaScriptSDKUrl(String javascriptUrl) {
        // Builds the full URL first, so the signing step receives it with every query parameter
        // already in place.
        javascriptUrl = createJavaScriptUrl(javascriptUrl);
        return requestExecutor.signWithOAuth(javascriptUrl, SigningMethod.USER_PASSWORD_TOKEN);
    }

    @NonNull
    public String createJavaScriptUrl(String javascriptUrl) {
        // The input is a path relative to serviceInfo.getApiV2Url(), and a "?" in it decides
        // whether allowhtml starts or extends the query. For base B, "js/sdk" yields
        // "B/js/sdk?allowhtml=true&binaryVersion=V&sdk=true", where V is the app version. The
        // later parameters always use "&" because allowhtml has already opened the query.
        if (javascriptUrl.contains("?")) {
            javascriptUrl = serviceInfo.getApiV2Url() + "/" + javascriptUrl + "&allowhtml=true";
        } else {
            javascriptUrl = serviceInfo.getApiV2Url() + "/" + javascriptUrl + "?allowhtml=true";
        }
        String binaryVersion = Utils.getAppVersion(WelreTorApplication.getInstance());
        javascriptUrl = javascriptUrl + "&binaryVersion=" + binaryVersion;
        return javascriptUrl + "&sdk=true";
    }

    public void clearCredentials() {
        // Clears by handing null for both values to the same executor call that setCredentials
        // uses.
        requestExecutor.setCredentials(null, null);
    }

    /**
     * Each is called once by the constructor, and its result is kept in the matching field and
     * returned by the getters below.
     */
    protected abstract SurveysV2Service createSurveyService();

    protected abstract LeadBaseService createLeadBaseService();

    protected abstract AdminV2Service createAdminV2Service();

    protected abstract UserV2Service createUserV2Service();

    protected abstract ItemsV2Service createItemsV2Service();

    protected abstract UtilitiesService createUtilitiesService();

    protected abstract NotificationService createNotificationService();

    /**
     * Supplies the value kept in metadataTagsV2Service and returned by getMetadataTagsV2Service.
     */
    protected abstract MetadataTagsV2Service createSocialV2Service();

    protected abstract CollateralService createCollateralService();

    protected abstract ProductService createProductService();

    protected abstract BoothV2Service createBoothV2Service();

    protected abstract RequestMeetingService createRequestMeetingService();

    protected abstract RecommendationService createRecommendationService();

    protected abstract TargetedOfferService createTargetedOfferService();

    public SurveysV2Service getSurveyService() {
        return surveyService;
    }

    public LeadBaseService getLeadBaseService() {
        return leadBaseService;
    }

    public AdminV2Service getAdminV2Service() {
        return adminV2Service;
    }

    /**
     * Like the other setters, this swaps the reference without calling setServiceInfo on the new
     * service.
     */
    public void setAdminV2Service(AdminV2Service adminV2Service) {
        this.adminV2Service = adminV2Service;
    }

    /**
     * Backed by the injected field, so it returns the graph's instance unless
     * setActivityFeedV2Service has replaced it.
     */
    public ActivityFeedV2Service getActivityFeedV2Service() {
        return activityFeedV2Service;
    }

    public void setActivityFeedV2Service(ActivityFeedV2Service activityFeedV2Service) {
        this.activityFeedV2Service = activityFeedV2Service;
    }

    public UserV2Service getUserV2Service() {
        return userV2Service;
    }

    public void setUserV2Service(UserV2Service userV2Service) {
        this.userV2Service = userV2Service;
    }

    public ItemsV2Service getItemsV2Service() {
        return itemsV2Service;
    }

    public void setItemsV2Service(ItemsV2Service itemsV2Service) {
        this.itemsV2Service = itemsV2Service;
    }

    public UtilitiesService getUtilitiesService() {
        return utilitiesService;
    }

    public void setUtilitiesService(UtilitiesService utilitiesService) {
        this.utilitiesService = utilitiesService;
    }

    public NotificationService getNotificationService() {
        return notificationService;
    }

    public void setNotificationService(NotificationService notificationService) {
        this.notificationService = notificationService;
    }

    public BoothV2Service getBoothV2Service() {
        return boothV2Service;
    }

    public void setBoothV2Service(BoothV2Service boothV2Service) {
        this.boothV2Service = boothV2Service;
    }

    public PollService getPollService() {
        return pollService;
    }

    public CollateralService getCollateralService() {
        return collateralService;
    }

    public ProductService getProductService() {
        return productService;
    }

    public RequestMeetingService getRequestMeetingService() {
        return requestMeetingService;
    }

    public TargetedOfferService getTargetedOfferService() {
        return targetedOfferService;
    }

    /**
     * Creates nothing: returns the same injected instance as getActivityFeedV2Service.
     */
    public ActivityFeedV2Service createActivityV2Service() {
        return activityFeedV2Service;
    }

    public MetadataTagsV2Service getMetadataTagsV2Service() {
        return metadataTagsV2Service;
    }

    /**
     * The same ServiceInfo object that the constructor handed to every service.
     */
    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }
}
