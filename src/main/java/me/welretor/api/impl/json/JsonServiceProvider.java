/*
 * Fills each service factory hook of ServiceProvider with a new instance built by that service's
 * no-argument constructor. The request executor and service info given to the constructor go
 * straight to the superclass. Which hook is called, and when, is decided by ServiceProvider. The
 * class adds no state of its own.
 */
package me.welretor.api.impl.json;

import me.welretor.api.RequestExecutor;
import me.welretor.api.impl.ServiceProvider;
import me.welretor.api.impl.base.LeadBaseService;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.model.v2.services.AdminV2Service;
import me.welretor.api.model.v2.services.BoothV2Service;
import me.welretor.api.model.v2.services.CollateralService;
import me.welretor.api.model.v2.services.ItemsV2Service;
import me.welretor.api.model.v2.services.MetadataTagsV2Service;
import me.welretor.api.model.v2.services.NotificationService;
import me.welretor.api.model.v2.services.ProductService;
import me.welretor.api.model.v2.services.RecommendationService;
import me.welretor.api.model.v2.services.RequestMeetingService;
import me.welretor.api.model.v2.services.SurveysV2Service;
import me.welretor.api.model.v2.services.TargetedOfferService;
import me.welretor.api.model.v2.services.UserV2Service;
import me.welretor.api.model.v2.services.UtilitiesService;

public class JsonServiceProvider extends ServiceProvider {

	/**
	 * Passes both collaborators to ServiceProvider unchanged; this class keeps no copy of its own.
	 */
	public JsonServiceProvider(RequestExecutor requestExecutor, ServiceInfo serviceInfo) {
		super(requestExecutor, serviceInfo);
	}

	@Override
	protected AdminV2Service createAdminV2Service() {
		return new AdminV2Service();
	}

	@Override
	protected SurveysV2Service createSurveyService() {
		return new SurveysV2Service();
	}

	@Override
	protected LeadBaseService createLeadBaseService() {
		return new LeadBaseService();
	}

	@Override
	protected UserV2Service createUserV2Service() {
		return new UserV2Service();
	}

	@Override
	protected ItemsV2Service createItemsV2Service() {
		return new ItemsV2Service();
	}


	@Override
	protected UtilitiesService createUtilitiesService() {
		return new UtilitiesService();
	}

	@Override
	protected NotificationService createNotificationService() {
		return new NotificationService();
	}

	@Override
	protected BoothV2Service createBoothV2Service() {
		return new BoothV2Service();
	}

	/**
	 * The hook named createSocialV2Service is the one that supplies MetadataTagsV2Service, so
	 * callers wanting that service go through this name.
	 */
	@Override
	protected MetadataTagsV2Service createSocialV2Service() {
		return new MetadataTagsV2Service();
	}

	@Override
	protected CollateralService createCollateralService() {
		return new CollateralService();
	}

	@Override
	protected ProductService createProductService() {
		return new ProductService();
	}

	@Override
	protected RecommendationService createRecommendationService() {
		return new RecommendationService();
	}

	@Override
	protected RequestMeetingService createRequestMeetingService() {
		return new RequestMeetingService();
	}

	@Override
	protected TargetedOfferService createTargetedOfferService() {
		return new TargetedOfferService();
	}

}
