/*
 * Renders one swipeable page per entry in page_ids, each page a heading plus one WebView built
 * from that page's HTML blocks stored in the local database. When the network is available,
 * instantiateItem starts syncBlocks, which posts the page id and its stored modification date to
 * the service and writes the returned created, modified and deleted blocks and the new page date
 * to the database. It then renders the page with makeLayout. Offline, makeLayout runs at once on
 * the stored blocks. The static tractorUtils.flag_for_audio is shared state: instantiateItem
 * clears it, a failed sync sets it, and makeLayout reads it to decide whether to add audio
 * controls.
 */
package com.lorvanor.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvanor.ServiceHandler.ServiceHandler;
import com.lorvanor.db.Dbhandler;
import com.lorvanor.db.tractorDatabaseHandler;
import com.lorvanor.utils.block;
import com.lorvanor.utils.tractorUtils;
import com.tractorapp.tractor.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewPagerAdapter extends PagerAdapter {


    Context context;
    /**
     * Page ids in display order; a pager position is an index into this list.
     */
    ArrayList<String> page_ids;
    /**
     * Overwritten on every instantiateItem call, so these two fields always refer to the most
     * recently created page, not to any particular position.
     */
    LinearLayout main_layout;
    ProgressBar progressBar;
    LayoutInflater inflater;
    /**
     * The same heading text is shown on every page.
     */
    String heading_txt="";
    Dbhandler db;
    tractorDatabaseHandler myDbHelper ;

    public ViewPagerAdapter(Context context, ArrayList<String> page_ids, ArrayList<Integer> images, String txt) {
        this.context = context;
        this.page_ids = page_ids;
        this.heading_txt=txt;
        this.myDbHelper = new tractorDatabaseHandler(context);
    }

    @Override
    public int getCount() {
        return page_ids.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page is identified by its root view, because instantiateItem returns itemView itself
        // and destroyItem casts the object back to a View.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.i("position", position + "");
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching so the view can be added explicitly below before its content
        // is built.
        View itemView = inflater.inflate(R.layout.viewpager_item, container, false);

        // Re-enables audio controls for this page; a failed sync for this page sets the flag again
        // before rendering.
        tractorUtils.flag_for_audio=false;
        main_layout = (LinearLayout) itemView.findViewById(R.id.web_view_layout);
        progressBar=(ProgressBar)itemView.findViewById(R.id.progressBar);
        TextView tv_heading=(TextView)itemView.findViewById(R.id.tv_heading);
        tv_heading.setText(heading_txt);

        container.addView(itemView);
        if(tractorUtils.isNetworkAvailable(context))
        {
            // The task receives this page's own layout and bar, so it renders into the right page
            // even after the fields above are overwritten by later pages.
            syncBlocks blocks_to_sync = new syncBlocks(main_layout,progressBar);
            blocks_to_sync.execute(position);
        }
        else {
            // The offline path runs synchronously on the UI thread, so the bar is shown and hidden
            // in the same pass.
            progressBar.setVisibility(View.VISIBLE);
            makeLayout(position, main_layout);
            progressBar.setVisibility(View.INVISIBLE);
        }

        return itemView;
    }
    /**
     * Each call appends a new sub-layout and WebView to the given layout without removing existing
     * children. All blocks of the page are concatenated into one HTML document so they scroll and
     * render as a single view.
     */
    public void makeLayout(int position ,LinearLayout layout ){

        String webview_data = "";
        LinearLayout.LayoutParams subLayoutParams = new LinearLayout.LayoutParams(   LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(   LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);



        // Blocks are rendered in the order getblocks returns them.
        ArrayList<block> blockdata = this.myDbHelper.getblocks(page_ids.get(position));
        LinearLayout subLayout = new LinearLayout(context);
        subLayout.setOrientation(LinearLayout.VERTICAL);
        WebView webView = new WebView(context);
        // JavaScript is needed for the audio toggle script; DOM storage and zoom apply to the
        // block HTML.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        for(int i = 0 ; i<blockdata.size() ; i++ ){

            Log.i("tractor",blockdata.get(i).getBlock_id());
            /** set audio  tag before html data  **/

            if(blockdata.get(i).getMp3path().length() > 5 && tractorUtils.isNetworkAvailable(context) && ! tractorUtils.flag_for_audio  ){

                // Every id and function name is suffixed with the block index so several players
                // can coexist in one document; for block 2 these are 1st_sound2, myImage2 and
                // changeImage2. Clicking the image checks which of two icons is showing, swaps to
                // the other, and pauses or plays the audio to match. The path is HTML-encoded
                // because it sits inside an attribute value.
                String audio = 	"<div style='position:relative;float:right'>"+
                        "<audio id = '1st_sound"+i+"' src='"+TextUtils.htmlEncode(blockdata.get(i).getMp3path())+"'  >"+
                        "   Your browser does not support the audio element."+
                        "</audio>"+
                        "<img id =  'myImage"+i+"' src='http://203.0.113.10:1337/uploads/image/files/bcb146fd-f1b9-4a7c-8154-1f6f4dad6796.png' width='50' onClick='changeImage"+i+"()' />"+
                        "</div> <script>" +

                        "  function changeImage"+i+"() {" +
                        " var image"+i+" = document.getElementById('myImage"+i+"');"+

                        " if (image"+i+".src.match('http://203.0.113.10:1337/uploads/image/files/6e32fc6d-be56-4752-a1d0-6ee69dd4793a')) { "+

                        " image"+i+".src = 'http://203.0.113.10:1337/uploads/image/files/bcb146fd-f1b9-4a7c-8154-1f6f4dad6796.png';  "+
                        "  document.getElementById('1st_sound"+i+"').pause();"+
                        "   }" +
                        " else {" +

                        "     image"+i+".src ='http://203.0.113.10:1337/uploads/image/files/6e32fc6d-be56-4752-a1d0-6ee69dd4793a.png';"+
                        "document.getElementById('1st_sound"+i+"').play();"+
                        "   }" +
                        " }"+
                        "</script>";
                webview_data = webview_data +audio;
            }
            // Block HTML is inserted as-is, after that block's optional audio markup.
            webview_data = webview_data +blockdata.get(i).getHtml();


        }
        webView.loadDataWithBaseURL(null, webview_data, "text/html", "UTF-8", null);

        subLayout.addView(webView, webViewParams);
        layout.addView(subLayout, subLayoutParams);

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Fetches a page's block changes off the UI thread, applies them to the database, then renders
     * the page from the database.
     */
    private class syncBlocks extends AsyncTask<Integer, Integer, String> {
        LinearLayout layout;
        ProgressBar spin;
        String page_id;
        Integer position;

        private syncBlocks(LinearLayout layout ,ProgressBar spin ) {
            this.layout = layout;
            this.spin=spin;
        }

        /**
         * Runs on a background thread. It records page_id and position for onPostExecute and sends
         * the locally stored modification date as updated_at, so the response covers only what
         * changed since that date.
         */
        protected String doInBackground(Integer... positions) {

            myDbHelper = new tractorDatabaseHandler(context);
            // making a request
            this.page_id = page_ids.get(positions[0]);
            this.position = positions[0];
            ServiceHandler sh = new ServiceHandler();
            List<NameValuePair> parameter=new ArrayList<NameValuePair>();
            parameter.add(new BasicNameValuePair("page_id",page_id));
            parameter.add(new BasicNameValuePair("updated_at",myDbHelper.getPageDateModified(page_id)));
            return sh.makeServiceCall("http://203.0.113.10:1337/modifiedBlocks",2, parameter);

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPreExecute() {
            // Uses the adapter's progressBar field, which holds the bar of the most recently
            // inflated page, not the spin passed to this task.
            progressBar.setVisibility(View.VISIBLE);
        }


        /**
         * Runs on the UI thread. Only response codes 200 and 300 cause database writes. Every
         * other code, a JSON error or a null result still falls through to makeLayout, so the page
         * always renders from whatever is stored.
         */
        @Override
        protected void onPostExecute(String result) {


            /** checkif response is valid / server  is running or not **/
            if (result != null) {

                JSONObject response ;
                try {
                    response = new JSONObject(result);
                    int valid_response = response.getInt("response");
                    if(valid_response == 200 ) {
                        // saving modified blocks  to the database
                        JSONArray modifiedFields = response
                                .getJSONArray("modified");
                        JSONArray createdFields = response
                                .getJSONArray("created");
                        // getJSONArray and getString throw if a key is missing, which jumps to the
                        // catch block before any write.
                        JSONArray deletedFields = response
                                .getJSONArray("deleted");
                        String modified_date  = response.getString("modified_date");

                        /** insert created blocks into dB  if any  **/
                        if(createdFields.length()> 0){
                            ArrayList<block> blocks = new ArrayList<block>();
                            for(int i = 0 ; i < createdFields.length() ; i++){
                                JSONObject object_to_create =   createdFields.getJSONObject(i);
                                block block_to_create = new block();
                                block_to_create.setBlock_id( object_to_create.getString("id"));
                                block_to_create.setUpdatedAt( object_to_create.getString("updatedAt"));
                                block_to_create.setRank( object_to_create.getInt("rank"));
                                block_to_create.setOwner( object_to_create.getString("block_owner"));
                                block_to_create.setCreatedAt( object_to_create.getString("createdAt"));
                                block_to_create.setMp3path( object_to_create.getString("mp3path"));
                                block_to_create.setHtml( object_to_create.getString("html"));
                                blocks.add( block_to_create );

                            }

                            myDbHelper = new tractorDatabaseHandler(context);
                            myDbHelper.insertBlocks( blocks );

                        }

                        /** update  modified blocks   **/
                        if(modifiedFields.length()>0){

                            ArrayList<block> blocks = new ArrayList<block>();
                            for(int i = 0 ; i < modifiedFields.length() ; i++){
                                JSONObject object_to_update =   modifiedFields.getJSONObject(i);
                                block block_to_update = new block();
                                block_to_update.setBlock_id( object_to_update.getString("id"));
                                block_to_update.setUpdatedAt( object_to_update.getString("updatedAt"));
                                block_to_update.setRank( object_to_update.getInt("rank"));
                                block_to_update.setCreatedAt( object_to_update.getString("createdAt"));
                                block_to_update.setMp3path( object_to_update.getString("mp3path"));
                                block_to_update.setHtml( object_to_update.getString("html"));
                                blocks.add( block_to_update );

                            }

                            myDbHelper = new tractorDatabaseHandler(context);
                            myDbHelper.updateBlocks(blocks);

                            /** delete  deleted blocks  from db  **/
                        }if(deletedFields.length()>0){

                        // Each deleted entry only needs its deleted_id; blocks are removed one
                        // call at a time.
                        for(int i = 0 ; i < deletedFields.length() ; i++){
                            JSONObject object_to_delete =   deletedFields.getJSONObject(i);
                            myDbHelper = new tractorDatabaseHandler(context);
                            myDbHelper.deleteBlock( object_to_delete.getString("deleted_id"));}}
                        //  update page adate
                        myDbHelper = new tractorDatabaseHandler(context);
                        // Stored after the block writes; the next sync sends this date as
                        // updated_at.
                        myDbHelper.updatePage(page_id,modified_date);


                    }     else if ( valid_response == 300 ){
                        // no block modifications, only store the page date sent by the server

                        String modified_date  = response.getString("modified_date");
                        myDbHelper = new tractorDatabaseHandler(context);
                        myDbHelper.updatePage(page_id,modified_date);

                    }
                }

                catch (JSONException ex){

                    // The message is discarded; execution continues to rendering.
                    ex.getMessage();

                }

            }
            else{
                // no server response: render the blocks without audio controls
                tractorUtils.flag_for_audio=true;

            }


            // Rendering after the writes lets newly created or updated blocks appear immediately.
            makeLayout(position, layout);
            spin.setVisibility(View.INVISIBLE);

        }

    }
}
