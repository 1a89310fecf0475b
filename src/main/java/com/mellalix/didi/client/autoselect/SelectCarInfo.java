package com.mellalix.didi.client.autoselect;

import java.io.Serializable;

/**
 * The car picked in CarSelectList, handed back under "result_key". Serializable, because the
 * screens read it with getSerializableExtra and keep it through ShareLastProperty.putObject.
 * CarSelectList sets all six fields on every pick; "" marks a level left open ("不限").
 */
public class SelectCarInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String brandId;
	private String brandName;
	private String modelId;
	private String modelName;
	private String detailId;
	private String detailName;

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getDetailId() {
		return detailId;
	}

	public void setDetailId(String detailId) {
		this.detailId = detailId;
	}

	public String getDetailName() {
		return detailName;
	}

	public void setDetailName(String detailName) {
		this.detailName = detailName;
	}
}
