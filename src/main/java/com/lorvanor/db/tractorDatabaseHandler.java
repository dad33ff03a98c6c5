/*
 * Keeps a local SQLite database that ships prebuilt in the app's assets and holds vehicle, page
 * and block records. createDataBase copies the asset into the app's databases folder the first
 * time. openDataBase then opens that file read-only into myDataBase, while the data methods use
 * the helper's own connection instead. Pages point to a vehicle through page_owner and blocks
 * point to a page through block_owner, and each list query returns rows in ascending rank. Every
 * insert, update, delete and query method opens the connection, does its work, closes it and
 * catches its own exceptions, so callers see empty results or nothing rather than an error.
 */
package com.lorvanor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lorvanor.utils.block;
import com.lorvanor.utils.pagedata;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class tractorDatabaseHandler extends SQLiteOpenHelper {
	/**
	 * Filled in by the constructor and empty until then, so checkDataBase, copyDataBase and
	 * openDataBase need a handler to have been built first.
	 */
	private static String DB_PATH = "";
    private static String DB_NAME = "tractorAppDatabase.sqlite";
    /**
     * Read-only handle set by openDataBase and released by close; the insert, update, delete and
     * query methods never use it.
     */
    private SQLiteDatabase myDataBase;
    private static Context myContext;


    /**
     * Name and version 1 go to SQLiteOpenHelper, so the helper's connection opens the same file
     * that createDataBase copies into place.
     */
    public tractorDatabaseHandler(Context context) {
    	super(context, DB_NAME, null, 1);
    	// DB_PATH and myContext are static, so every instance shares them and the last constructed
    	// handler's context wins. The folder is the one the helper itself keeps its database in.
    	myContext = context;
    	DB_PATH = myContext.getDatabasePath(DB_NAME).getParent() + "/";
    }	
  
  	// Copies the bundled database from assets when none exists yet.
  	public void createDataBase() throws IOException{
	 		// True means a file at the target path already opens as SQLite, so an existing copy,
	 		// with any rows written since, is kept and not overwritten.
	 		boolean dbExist = checkDataBase();
	 		if(!dbExist){
	   	 		// Opening through the helper makes Android create the databases directory and an
	   	 		// empty file at DB_PATH + DB_NAME, so copyDataBase has a place to write; the copy
	   	 		// then overwrites that empty file, once the helper's handle on it is closed.
	   	 		this.getReadableDatabase();  
	   	 		this.close();
	   	 		try {
	  	 			copyDataBase();
	   	 		} catch (IOException e) {
	     			// The IOException comes out as an unchecked Error, so callers catching
	     			// IOException from this method will not see copy failures.
	     			throw new Error("Error copying database");
	   	 		}
	 		}
	}
 
  /**
   * Probes by opening the file read-only: an SQLiteException, thrown when the file is absent or
   * won't open as a database, leaves checkDB null and the method returns false.
   */
  private boolean checkDataBase(){
	    SQLiteDatabase checkDB = null;
	    try{
	    	String myPath = DB_PATH + DB_NAME;
	    	checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
	    }catch(SQLiteException e){
	    }
	    if(checkDB != null){
	    	checkDB.close();
	    }
	    return checkDB != null;
  }
 
  /**
   * Streams the asset named DB_NAME onto DB_PATH + DB_NAME, replacing whatever file is there.
   */
  private void copyDataBase() throws IOException{
	    InputStream myInput = myContext.getAssets().open(DB_NAME);
	    String outFileName = DB_PATH + DB_NAME;
	    OutputStream myOutput = new FileOutputStream(outFileName);
	    try {
	    byte[] buffer = new byte[1024];
	    int length;
	    // read returns -1 at end of stream, which ends the loop; only the bytes actually read are
	    // written, so a final read of 300 bytes writes 300, not 1024.
	    while ((length = myInput.read(buffer))>0){
	    	myOutput.write(buffer, 0, length);
	    }

    	myOutput.flush();
	    } finally {
    	// Both streams are closed even when a read or write throws, output first.
    	myOutput.close();
    	myInput.close();
	    }
  }
  
  
  /**
   * Call createDataBase first; otherwise the file may not exist and opening throws an
   * SQLiteException, which is a kind of SQLException.
   */
  public void openDataBase() throws SQLException{
	    String myPath = DB_PATH + DB_NAME;
	    myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
  }
 
  @Override
  public synchronized void close() {
	    // myDataBase stays null until openDataBase runs, hence the check; super.close then closes
	    // the helper's own connection.
	    if(myDataBase != null)
	    	myDataBase.close();    
	    super.close();
  }
 
	/**
	 * Empty because the tables come from the asset file; if a data method runs before
	 * createDataBase, the helper makes an empty file here, and that method's table queries fail
	 * and are swallowed.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	
	/**
	 * One page row per list entry, with page_id stored as _id and getOwner as page_owner; an empty
	 * list does nothing.
	 */
	public void insertPage(ArrayList<pagedata> pdata){
		for(int i=0;i<pdata.size();i++){
			ContentValues cv=new ContentValues();
			cv.put("_id", pdata.get(i).getPage_id());
			cv.put("updatedAt",pdata.get(i).getUpdatedAt());
			cv.put("rank",pdata.get(i).getPage_rank());
			cv.put("page_owner",pdata.get(i).getOwner());
			cv.put("createdAt",pdata.get(i).getCreatedAt());
			
			try{
			// The connection is opened and closed for each entry, so each row is its own write; a
			// failure skips only that entry and the loop moves on.
			SQLiteDatabase db = this.getWritableDatabase();
			// insert reports a failed row, such as a constraint conflict, by returning -1 rather
			// than throwing, and the result is not checked.
			db.insert("page", null, cv);
			db.close(); 
			}catch(Exception e){		
			}
		}
	}
	
	/**
	 * Writes only rank and createdAt, matched by page id; updatedAt is set separately through
	 * updatePage, and an id with no row updates nothing.
	 */
	public void updatePages(ArrayList<pagedata> pdata){
		for(int i=0;i<pdata.size();i++){
			ContentValues cv=new ContentValues();
			cv.put("rank", pdata.get(i).getPage_rank());
			cv.put("createdAt",pdata.get(i).getCreatedAt());
			try{
			SQLiteDatabase db = this.getWritableDatabase();
			db.update("page", cv,"_id = ?", new String[]{pdata.get(i).getPage_id()});
			db.close();
			}catch(Exception e){	
			}
		}
	}
	
	/**
	 * Same column mapping as insertBlocks, but rows go to the MoreBlocks table that getMoreblocks
	 * reads.
	 */
	public void insertMoreBlocks(ArrayList<block> bdata){
		for(int i=0;i<bdata.size();i++){
			ContentValues cv=new ContentValues();
			cv.put("_id", bdata.get(i).getBlock_id());
			cv.put("updatedAt",bdata.get(i).getUpdatedAt());
			cv.put("rank",bdata.get(i).getRank());
			cv.put("block_owner",bdata.get(i).getOwner());
			cv.put("createdAt",bdata.get(i).getCreatedAt());
			cv.put("mp3path",bdata.get(i).getMp3path());
			cv.put("html",bdata.get(i).getHtml());
			
			try{
			SQLiteDatabase db = this.getWritableDatabase();
			db.insert("MoreBlocks", null, cv);
			db.close();
			}catch(Exception e){	
			}
		}
	}
	
	public void insertBlocks(ArrayList<block> bdata){
		for(int i=0;i<bdata.size();i++){
			ContentValues cv=new ContentValues();
			cv.put("_id", bdata.get(i).getBlock_id());
			cv.put("updatedAt",bdata.get(i).getUpdatedAt());
			cv.put("rank",bdata.get(i).getRank());
			cv.put("block_owner",bdata.get(i).getOwner());
			cv.put("createdAt",bdata.get(i).getCreatedAt());
			cv.put("mp3path",bdata.get(i).getMp3path());
			cv.put("html",bdata.get(i).getHtml());
			
			try{
			SQLiteDatabase db = this.getWritableDatabase();
			db.insert("block", null, cv);
			db.close();
			}catch(Exception e){
			
			}
		}
	}
	
	/**
	 * Rewrites every column except _id and block_owner, so a block cannot change owner through
	 * this method.
	 */
	public void updateMoreBlocks(ArrayList<block> bdata){
		for(int i=0;i<bdata.size();i++){
			ContentValues cv=new ContentValues();
			cv.put("rank", bdata.get(i).getRank());
			cv.put("createdAt", bdata.get(i).getCreatedAt());
			cv.put("updatedAt", bdata.get(i).getUpdatedAt());
			cv.put("html", bdata.get(i).getHtml());
			cv.put("mp3path", bdata.get(i).getMp3path());
			
			try{
			SQLiteDatabase db=this.getWritableDatabase();
			// Table name here is "moreBlocks", while insertMoreBlocks uses "MoreBlocks"; SQLite
			// table names ignore case, so both name the same table, as deleteMoreBlock does.
			db.update("moreBlocks", cv, "_id = ?", new String[]{bdata.get(i).getBlock_id()});
			db.close();
			}catch(Exception e){		
			}
			
		}
	}
		
	/**
	 * Same as updateMoreBlocks but against the block table.
	 */
	public void updateBlocks(ArrayList<block> bdata){
		for(int i=0;i<bdata.size();i++){
			ContentValues cv=new ContentValues();
			cv.put("rank", bdata.get(i).getRank());
			cv.put("createdAt", bdata.get(i).getCreatedAt());
			cv.put("updatedAt", bdata.get(i).getUpdatedAt());
			cv.put("html", bdata.get(i).getHtml());
			cv.put("mp3path", bdata.get(i).getMp3path());
			
			try{
			SQLiteDatabase db=this.getWritableDatabase();
			db.update("block", cv, "_id = ?", new String[]{bdata.get(i).getBlock_id()});
			db.close();
			}catch(Exception e){		
				// Unlike the other methods, this one logs the failure under the tag exception
				// before going on to the next block.
				Log.i("exception",e.toString());
			}
			
		}
	}
  	
	/**
	 * Deletes the page row with this _id; this method itself leaves rows whose block_owner is that
	 * id in place.
	 */
	public void deletePage(String id){
		try{
			SQLiteDatabase db=this.getWritableDatabase();
			db.delete("page", "_id= ?", new String[]{id});
			db.close();
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Returns the updatedAt text of the vehicle row with this _id, or an empty string when no row
	 * matches or the query fails.
	 */
	public String getVehicleDateModified(String id){
		String result="";
		try{
			
		SQLiteDatabase db=this.getWritableDatabase();
		String query="Select * FROM vehicle where _id = ?";
		Cursor cursor=db.rawQuery(query, new String[]{id});
		if (cursor.moveToFirst()) {
			cursor.moveToFirst();
			// The loop overwrites result on each row, so if several rows matched, the last one's
			// value would be returned.
			do{
				result=cursor.getString(cursor.getColumnIndex("updatedAt"));
			}while(cursor.moveToNext());
		}
		cursor.close();
		db.close();
		
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * Same lookup as getVehicleDateModified, against the table named more.
	 */
	public String getMoreDateModified(String id){
		String result="";
		try{
		SQLiteDatabase db=this.getWritableDatabase();
		String query="Select * FROM more where _id = ?";
		Cursor cursor=db.rawQuery(query, new String[]{id});
		if (cursor.moveToFirst()) {
			cursor.moveToFirst();
			do{
				result=cursor.getString(cursor.getColumnIndex("updatedAt"));
			}while(cursor.moveToNext());
		}
		cursor.close();
		db.close();
		}catch(Exception e){
			
		}
		return result;
	}
	
	public String getPageDateModified(String id){
		String result="";
		try{
			
			SQLiteDatabase db=this.getWritableDatabase();
			String query="Select * FROM page where _id = ?";
			Cursor cursor=db.rawQuery(query, new String[]{id});
			if (cursor.moveToFirst()) {
				cursor.moveToFirst();
				do{
					result=cursor.getString(cursor.getColumnIndex("updatedAt"));
				}while(cursor.moveToNext());
			}
			cursor.close();
			db.close();
			}catch(Exception e){
				
			}
		
		return result;
	}
	
	
	/**
	 * Removes one block by _id from the block table; deleteMoreBlock does the same for moreBlocks.
	 */
	public void deleteBlock(String id){
		try{
			SQLiteDatabase db=this.getWritableDatabase();
			db.delete("block", "_id= ?", new String[]{id});
			db.close();
		}catch(Exception e){
			
		}
	}
	
	public void deleteMoreBlock(String id){
		try{
			SQLiteDatabase db=this.getWritableDatabase();
			db.delete("moreBlocks", "_id= ?", new String[]{id});
			db.close();
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Sets only updatedAt on the vehicle row with this _id, the value getVehicleDateModified reads
	 * back.
	 */
	public void updateVehicle(String id,String date){
		try{
			SQLiteDatabase db=this.getWritableDatabase();
			ContentValues cv=new ContentValues();
			cv.put("updatedAt", date);
			db.update("vehicle", cv, "_id =?", new String[]{id});
			db.close();
		}catch(Exception e){
			
		}
	}
	
	public void updatePage(String id,String date){
		try{
			SQLiteDatabase db=this.getWritableDatabase();
			ContentValues cv=new ContentValues();
			cv.put("updatedAt", date);
			db.update("page", cv, "_id =?", new String[]{id});
			db.close();
		}catch(Exception e){
			
		}
	}
	
	public void updateMore(String id,String date){
		try{
			SQLiteDatabase db=this.getWritableDatabase();
			ContentValues cv=new ContentValues();
			cv.put("updatedAt", date);
			db.update("more", cv, "_id =?", new String[]{id});
			db.close();
		}catch(Exception e){
			
		}
	}
	
	
	/**
	 * Pages whose page_owner equals vehicle_id, lowest rank first; an unknown owner or a failed
	 * query gives an empty list.
	 */
	public ArrayList<pagedata> getpages(String vehicle_id){
		String query="Select * FROM page where page_owner = ? ORDER BY rank";
		ArrayList<pagedata> result=new ArrayList<pagedata>();
		try{
			SQLiteDatabase db=this.getWritableDatabase();
			Cursor cursor=db.rawQuery(query, new String[]{vehicle_id});
			if (cursor.moveToFirst()) {
				cursor.moveToFirst();
				// createdAt is not read, so each returned object carries only id, rank, updatedAt
				// and owner.
				do{
					pagedata page_data=new pagedata();
					page_data.setPage_id(cursor.getString(cursor.getColumnIndex("_id")));
					page_data.setPage_rank(cursor.getInt(cursor.getColumnIndex("rank")));
					page_data.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updatedAt")));
					page_data.setOwner(cursor.getString(cursor.getColumnIndex("page_owner")));
					result.add(page_data);
				}while(cursor.moveToNext());
			}
			cursor.close();
			db.close();
		}catch(Exception e){
		}
		return result;
	}
	
	/**
	 * Blocks owned by page_id from the block table, lowest rank first; createdAt is not copied
	 * onto the results.
	 */
	public ArrayList<block> getblocks(String page_id){
		String query="Select * FROM block where block_owner = ? ORDER BY rank";
		ArrayList<block> result=new ArrayList<block>();
		try{
		SQLiteDatabase db=this.getWritableDatabase();
		Cursor cursor=db.rawQuery(query, new String[]{page_id});
		if (cursor.moveToFirst()) {
			cursor.moveToFirst();
			do{
				block block_data=new block();
				block_data.setBlock_id(cursor.getString(cursor.getColumnIndex("_id")));
				block_data.setHtml(cursor.getString(cursor.getColumnIndex("html")));
				block_data.setRank(cursor.getInt(cursor.getColumnIndex("rank")));
				block_data.setOwner(cursor.getString(cursor.getColumnIndex("block_owner")));
				block_data.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updatedAt")));
				block_data.setMp3path(cursor.getString(cursor.getColumnIndex("mp3path")));
				result.add(block_data);
			}while(cursor.moveToNext());
		}
		cursor.close();
		db.close();
		}catch(Exception e){
		}
		return result;
	}
	
	/**
	 * Same as getblocks but reads the moreBlocks table.
	 */
	public ArrayList<block> getMoreblocks(String page_id){
		String query="Select * FROM moreBlocks where block_owner = ? ORDER BY rank";
		ArrayList<block> result=new ArrayList<block>();
		try{
		SQLiteDatabase db=this.getWritableDatabase();
		Cursor cursor=db.rawQuery(query, new String[]{page_id});
		if (cursor.moveToFirst()) {
			cursor.moveToFirst();
			do{
				block block_data=new block();
				block_data.setBlock_id(cursor.getString(cursor.getColumnIndex("_id")));
				block_data.setHtml(cursor.getString(cursor.getColumnIndex("html")));
				block_data.setRank(cursor.getInt(cursor.getColumnIndex("rank")));
				block_data.setOwner(cursor.getString(cursor.getColumnIndex("block_owner")));
				block_data.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updatedAt")));
				block_data.setMp3path(cursor.getString(cursor.getColumnIndex("mp3path")));
				result.add(block_data);
			}while(cursor.moveToNext());
		}
		cursor.close();
		db.close();
		}catch(Exception e){
		}
		return result;
	}
	
	/**
	 * Returns the name of the vehicle with this _id, or an empty string when none matches or the
	 * query fails.
	 */
	public String getvehiclename(String vehicle_id){
		String query="Select name FROM vehicle where _id = ?";
		String result="";
		try{
		SQLiteDatabase db=this.getWritableDatabase();
		Cursor cursor=db.rawQuery(query, new String[]{vehicle_id});
		if (cursor.moveToFirst()) {
			cursor.moveToFirst();
			do{
				result=cursor.getString(cursor.getColumnIndex("name"));
			}while(cursor.moveToNext());
		}
		cursor.close();
		db.close();
		}catch(Exception e){
		}
		
		return result;
	}
}
