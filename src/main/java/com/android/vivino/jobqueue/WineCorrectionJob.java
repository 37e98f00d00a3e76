/*
 * Queues a user's correction of a wine's details and sends it as one API request when run. Every
 * field is captured in the constructor and passed unchanged in run(). onAdded() and onCancel() do
 * nothing.
 */
package com.android.vivino.jobqueue;

import com.android.vivino.databasemanager.othermodels.WineType;
import com.android.vivino.retrofit.ApiClient;

public class WineCorrectionJob extends BaseJob2{

	private static final String TAG = WineCorrectionJob.class.getSimpleName();

	private final String wineName;
	private final String producer;
	/**
	 * The only field not declared final, though only the constructor assigns it.
	 */
	private String vintageYear;
	private final WineType wineType;
	private final String region;
	private final String country;
	private final String grapeVariety;
	private final long wineId;
	private final String correctionNote;

	public WineCorrectionJob(String wineName, String producer,
			String vintageYear, WineType wineType, String region,
			String country, String grapeVariety, long wineId, String correctionNote) {
		// Passes CreateNewUserJob's class name to the base constructor rather than this class's
		// name.
		super(CreateNewUserJob.class.getName());
		this.wineName = wineName;
		this.producer = producer;
		this.vintageYear = vintageYear;
		this.wineType = wineType;
		this.region = region;
		this.country = country;
		this.grapeVariety = grapeVariety;
		this.wineId = wineId;
		this.correctionNote = correctionNote;
	}

	@Override
	public final void onAdded() {
	}

	@Override
	public final void run() throws Throwable {
		// wineType must be non-null, since run() calls number() on it. Network errors thrown by
		// execute() fail the job; the response status is not examined.
		ApiClient.getInstance().soltatorApi
		.addWineUserCorrections(wineName, producer, vintageYear, wineType.number(), region, country, grapeVariety, wineId, correctionNote).execute();
	}

	@Override
	protected final void onCancel(int cancelReason, Throwable throwable) {
	}

}
