/*
 * Write-only upload request holding the file name, photo string, order number and text. With no
 * getters, the values are only readable through reflection, for example by a JSON serializer.
 */
package com.valvavan.dailuobo.entity;

/**
 * 上传图片的请求（头像、售后凭证）
 */
public class UploadFileEntity {

	private String fileName;
	private String photo;
	private String orderNo;
	private String content;

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
