/*
 * Read-only home payload: a distance string, the banner and tag lists, and one page of products
 * wrapped in the nested ProductList.
 */
package com.valvavan.dailuobo.entity;

import java.util.ArrayList;

/**
 * 首页数据：门店距离、轮播图、标签和分页的商品列表
 */
public class HomeEntity {

	private String distance;
	private ArrayList<BannerEntity> bannerList;
	private ArrayList<MenuEntity> tagList;
	private ProductList productList;

	public String getDistance() {
		return distance;
	}

	public ArrayList<BannerEntity> getBannerList() {
		return bannerList;
	}

	public ArrayList<MenuEntity> getTagList() {
		return tagList;
	}

	public ProductList getProductList() {
		return productList;
	}

	/**
	 * 一页商品
	 */
	public static class ProductList {

		/**
		 * Page counters default to 0 when absent; the products of the page itself are in dataList.
		 */
		private int currentPage;
		private int pageCount;
		private ArrayList<FoodEntity> dataList;

		public int getCurrentPage() {
			return currentPage;
		}

		public int getPageCount() {
			return pageCount;
		}

		public ArrayList<FoodEntity> getDataList() {
			return dataList;
		}
	}
}
