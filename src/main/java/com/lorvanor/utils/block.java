/*
 * Plain holder for one block row: each field has a getter and setter, nothing is checked or
 * converted, and the fields are package-private, so other classes in com.lorvanor.utils can also
 * reach them directly.
 */
package com.lorvanor.utils;

/**
 * One HTML block of a page or of a "more" page, as stored in the block and moreBlocks tables.
 */
public class block {
	String block_id, updatedAt, owner, createdAt, mp3path, html;
	/**
	 * Defaults to 0 when never set.
	 */
	int rank;

	public String getBlock_id() {
		return block_id;
	}

	public void setBlock_id(String block_id) {
		this.block_id = block_id;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getMp3path() {
		return mp3path;
	}

	public void setMp3path(String mp3path) {
		this.mp3path = mp3path;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}
}
