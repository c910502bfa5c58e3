/*
 * Loads alert data into one shared AlertXml, from the stored alert.xml when it can be opened and
 * otherwise from the bundled asset data/alert.xml, then notifies observers. As a URL file store
 * handler it re-parses the stored file after a download and falls back to ReadAlertData when a
 * download fails. GetAlertItemsAsHtmlFragment walks the parsed items and builds HTML for those of
 * type alert whose date and minute window, and location boundary where one applies, cover the
 * present moment.
 */
package com.norbera.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.norbera.common.Manifest.AlertXml;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Util.EPBoundary;
import com.norbera.common.Util.EPTime;
import com.norbera.common.Util.EPUtility;

import java.io.IOException;
import java.io.InputStream;

public class AlertXmlData extends XmlData implements UrlFileStore.UrlFileStoreHandler {

	/** our storage for all of the alert data from the alert.xml file */
	private AlertXml alertXml = null;

	/**
	 * Get the alert xml for the data
	 *
	 * @return the alert xml
	 */
	public AlertXml GetAlertXml() {
		// Created lazily on first use, so every reader and parser works on the same instance.
		if (alertXml == null) {
			alertXml = new AlertXml(null, "alert");
		}
		return alertXml;
	}

	/**
	 * Get the number of alert items
	 *
	 * @return the number of items
	 */
	public int GetNumItems() {
		// Reads the field directly, so GetAlertXml, ReadAlertData or UrlFileUpdate must have
		// created it first.
		return alertXml.GetNumItems();
	}

	/**
	 * Read in any stored alert data
	 *
	 * @param context
	 *            the context to use
	 * @return true if successful, else false if error
	 */
	public boolean ReadAlertData(Context context) {
		boolean result = true;
		alertXml = GetAlertXml();
		// The stored copy takes priority; the bundled asset is read only when the stored file
		// cannot be opened.
		InputStream is = OpenFileInputStream(context, "alert.xml");

		if (is != null) {
			if (ApplicationData.EP_DEBUG)
				Log.d("AlertXmlData", "ReadAlertData - attempting to retrieve stored alert.xml");

			alertXml.parseXmlFile(is, true);
			NotifyObservers();
			if (ApplicationData.EP_DEBUG)
				Log.d("AlertXmlData", "ReadAlertData - notified observers");

		} else {
			AssetManager am = context.getAssets();
			InputStream fileInputStream;

			try {
				// AssetManager.open throws IOException when the asset is absent, which the catch
				// below turns into a false result.
				fileInputStream = am.open("data/alert.xml");

				if (fileInputStream != null) {
					if (ApplicationData.EP_DEBUG)
						Log.d("AlertXmlData", "ReadAlertData - attempting to retrieve stored alert.xml");

					alertXml.parseXmlFile(fileInputStream, true);
					NotifyObservers();
				} else {
					if (ApplicationData.EP_DEBUG) {
						Log.d("AlertXmlData", "ReadAlertData - no stored alert.xml");
					}
					if (ApplicationData.EP_DEBUG) {
						Log.d("AlertXmlData", "AlertData Update Failed");
					}
					result = false;
				}
			} catch (IOException e) {
				/* log the error */
				if (ApplicationData.EP_DEBUG) {
					Log.e("AlertXmlData", "Unable to get alert.xml from assets");
				}
				result = false;
			}
		}

		return result;
	}

	/**
	 * Gets a html representation for the alert content, which can be injected into the page's html
	 *
	 * @param context
	 * 			  the context
	 * @return a html string representing the alert
	 */
	String GetAlertItemsAsHtmlFragment(Context context) {
		int count = 0;

		String html = "";
		int curMin = EPTime.GetMinuteOfDay(context, EPTime.LOC_CONF);
		String curDate = EPTime.GetDateTime(context, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);

		AlertXml alertXml = GetAlertXml();
		if (alertXml != null) {
			html += "<div class='alerts'>";
			// The count comes from element 0's sub-items, and each index in that range is used for
			// the per-item lookups below.
			int num = alertXml.GetNumSubItems(0);
			for (int idx = 0; idx < num; idx++) {
				String start = alertXml.GetStart(idx);
				String stop = alertXml.GetStop(idx);

				if (!start.equals("") && !stop.equals("")) {
					int startMin = EPUtility.GetTimeInMinutesFromDateTime(start);
					int stopMin = EPUtility.GetTimeInMinutesFromDateTime(stop);
					String startDate = EPUtility.GetDateFromDateTime(start);
					String stopDate = EPUtility.GetDateFromDateTime(stop);
					int compareToStartDate = EPUtility.CompareDate2(curDate, startDate);
					int compareToStopDate = EPUtility.CompareDate2(curDate, stopDate);
					// Whole-day check first: a current date before the start date or after the
					// stop date excludes the item before any minutes are compared.
					if (compareToStartDate >= 0 && compareToStopDate <= 0) {

						String location = alertXml.GetIcon(idx).trim();
						boolean bLocationAlert = location.startsWith("urn:norbera:all:location:");
						EPBoundary epBoundary = null;
						if (bLocationAlert) {
							epBoundary = new EPBoundary(location, alertXml.GetId(idx));
						}

						// Items whose icon starts with the location URN prefix are shown only
						// while their EPBoundary is active; all others skip this check.
						if ((!bLocationAlert || (epBoundary != null && epBoundary.IsActive(context)))) {
							// Minutes matter only on boundary days. Example: on the start day with
							// startMin 540, curMin 530 is excluded and 540 is included; on the
							// stop day curMin equal to stopMin is still included.
							if (compareToStartDate != 0 || curMin >= startMin) {
								if (compareToStopDate != 0 || curMin <= stopMin) {
									NorbeRaElement elem = alertXml.GetElement(0, idx);
									String typeName = elem.GetSubElement("Type").GetAttribute("s");
									// Items in the window whose Type attribute is not alert are
									// skipped without producing any HTML.
									if (typeName.equals("alert")) {
										String title = alertXml.GetName(idx);
										String desc = alertXml.GetElement(idx).GetSubElement("Desc").GetText();
										String urn = alertXml.GetURL(idx);

										Boolean insertLink = false;
										html += "<div class='alert' data-id='";
										html += alertXml.GetId(idx);
										html += "'>";
										// The link wraps only the title, and only when the URL is
										// non-empty.
										if (urn != null && !urn.equals("")) {
											html += "<a href='";
											html += urn;
											html += "'>";
											insertLink = true;
										}
										html += "<div class='alert_title'>";
										html += title;
										html += "</div>";
										if (insertLink)
											html += "</a>";
										html += "<div class='alert_desc'>";
										html += desc;
										html += "</div>";
										html += "</div>";
										count++;

										UserProfile up = ApplicationData.GetUserProfile(context);
										// Each call counts every rendered alert as viewed again,
										// so repeated page builds raise the count each time.
										UserProfileHelper.IncrementViewed(context, up, "privt", "alert", alertXml.GetId(idx));
									}
								}
							}
						}
					}
				} else {
					if (ApplicationData.EP_DEBUG)
						Log.d("AlertFeed", "Alert " + idx + " missing start/stop time");
				}
			}
			// The wrapper is closed even with zero matches, giving an empty alerts div rather than
			// an empty string.
			html += "</div>";
		}

		if (count == 0) {
			if (ApplicationData.EP_DEBUG)
				Log.i("AlertData", "No alert items found");
		}

		return html;
    }

	@Override
	public void UrlFileUpdate(Context context, String url, String name,
			String resource) {
		alertXml = GetAlertXml();
		InputStream is = OpenFileInputStream(context, "alert.xml");
		alertXml.parseXmlFile(is, true);
		NotifyObservers();
	}

	@Override
	public void UrlFileUpdateFailed(Context context, String url, int retryCount) {
		// Reloading the stored or bundled data after a failed download still gives observers
		// something to show.
		ReadAlertData(context);
	}

	/**
	 * Notify observers we have updated alert Data
	 */
	public void NotifyObservers() {
		// Observable.notifyObservers does nothing unless the changed flag was set first.
		setChanged();
		notifyObservers();
	}

}
