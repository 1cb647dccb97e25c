/*
 * Handles a link tap by fetching the destination module and then showing it in the fragment's
 * container.
 */
package com.jalvora.id_941767531725587529.application.util;

import com.jalvora.id_941767531725587529.modules.MainFragment;
import com.jalvora.id_941767531725587529.modules.ModulesList;

public class APSLinkHandler {

	public static void navigationHappened(MainFragment fragment, String destinationContentID,
	                                      String destinationContentTypeID, String currentApplicationID) {

		// A null or empty destination means there is nothing to open, so nothing is downloaded,
		// logged or switched.
		if(destinationContentID == null || destinationContentID.isEmpty()){
			return;
		}

		String className = ModulesList.getInstance().getModuleForTypeID(destinationContentTypeID).getEntryClass();

		// The download is started and the module fetched before the container switch, so the
		// content is requested before its fragment is shown.
		fragment.startModuleDownload(new String[]{destinationContentID}, new String[]{className});
		ModuleHandler.getModule(fragment.getActivity(), destinationContentID,
				currentApplicationID);

		String contentValue = ModulesList.getInstance().getModuleForTypeID(destinationContentTypeID).getEntryClass();

		Log.d("LinkHandler", "id::" + destinationContentID + " type: " + destinationContentTypeID + " contentValue:" + contentValue);
		fragment.switchFragmentInContainer(destinationContentID, destinationContentTypeID);
	}
}
