/*
 * Response that carries recording-agent data as a nested JSON tree, or marks itself failed with a
 * fixed no-data message.
 */
package com.elnoto.api.json;

import com.elnoto.v2.libraries.jsonobjects.RecordingAgentV2;
import com.elnoto.v2.libraries.utils.GsonUtils;

public class CollectionResponse extends JsonResponse {
	
	private final String COLLECTION_DATA = "raJson";
	private final String NO_DATA = "FAILED_DUE_TO_NO_DATA";

    public void addCollectionData(RecordingAgentV2 data) {
		add(COLLECTION_DATA, GsonUtils.getVnnformatGson().toJsonTree(data));
    }

    public RecordingAgentV2 getCollectionData() {
		return GsonUtils.getVnnformatGson().fromJson(get(COLLECTION_DATA), RecordingAgentV2.class);
	}
    
    public void setNoData() {
    	setError(NO_DATA);
	}
	
	/**
	 * True only when getWorked is false and the message equals exactly the marker written by
	 * setNoData.
	 */
	public boolean noData() {
    	return !getWorked() && getMessage().equals(NO_DATA);
	}
}
