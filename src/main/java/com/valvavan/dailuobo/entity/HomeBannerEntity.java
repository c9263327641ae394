/*
 * Read-only set of image URL strings for theming: one navigation image, one tab bar image, one tag
 * background, and five normal plus five selected icons numbered 0 to 4. Each number pairs a normal
 * icon with the selected icon of the same number. Any value that was not supplied stays null, and
 * nothing here checks that the URLs are well formed.
 */
package com.valvavan.dailuobo.entity;

/**
 * 首页动态配置：状态栏颜色、背景图和底部标签图标
 */
public class HomeBannerEntity {

	private String navImage;
	private String tabbarImage;
	private String tagBackImage;
	private String imageUrl0;
	private String imageUrl1;
	private String imageUrl2;
	private String imageUrl3;
	private String imageUrl4;
	private String selectedImageUrl0;
	private String selectedImageUrl1;
	private String selectedImageUrl2;
	private String selectedImageUrl3;
	private String selectedImageUrl4;

	public String getNavImage() {
		return navImage;
	}

	public String getTabbarImage() {
		return tabbarImage;
	}

	public String getTagBackImage() {
		return tagBackImage;
	}

	public String getImageUrl0() {
		return imageUrl0;
	}

	public String getImageUrl1() {
		return imageUrl1;
	}

	public String getImageUrl2() {
		return imageUrl2;
	}

	public String getImageUrl3() {
		return imageUrl3;
	}

	public String getImageUrl4() {
		return imageUrl4;
	}

	public String getSelectedImageUrl0() {
		return selectedImageUrl0;
	}

	public String getSelectedImageUrl1() {
		return selectedImageUrl1;
	}

	public String getSelectedImageUrl2() {
		return selectedImageUrl2;
	}

	public String getSelectedImageUrl3() {
		return selectedImageUrl3;
	}

	public String getSelectedImageUrl4() {
		return selectedImageUrl4;
	}
}
