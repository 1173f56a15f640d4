/*
 * Carries one answer to a survey question: chosen option ids, a free-text value, or both, plus the
 * item it belongs to.
 */
package me.welretor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Representation of a remote API survey responses object
 *
 */
public class SurveyResponse {

	private List<String> optionIds;
	
	private String value;

    private String itemId;
	
	public List<String> getOptionIds() {
		return optionIds;
	}

	public void setOptionIds(List<String> surveyOptionIds) {
		this.optionIds = surveyOptionIds;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * Creates the list on first use, so a null or unset list is replaced by a new one. Duplicate
	 * options are kept.
	 */
	public void addSurveyOption(String option) { 
		if (optionIds == null) {
			optionIds = new ArrayList<String>();
		}
		optionIds.add(option);
	}

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
