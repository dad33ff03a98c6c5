/*
 * Plain holder for one page row, with a getter and setter per field and no checks.
 */
package com.lorvanor.utils;

/**
 * One page of a machine, as stored in the page table.
 */
public class pagedata {
	String page_id, updatedAt, owner, createdAt;
	/**
	 * Defaults to 0 when unset; AppTest.storePage sets id, rank, owner and updatedAt but leaves
	 * createdAt null.
	 */
	int page_rank;

	public String getPage_id() {
		return page_id;
	}

	public void setPage_id(String page_id) {
		this.page_id = page_id;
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

	public int getPage_rank() {
		return page_rank;
	}

	public void setPage_rank(int page_rank) {
		this.page_rank = page_rank;
	}
}
