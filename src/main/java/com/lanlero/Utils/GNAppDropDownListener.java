/*
 * Shows a drop-down menu with edit, delete and shortcut items under a clicked view and acts on the
 * bookmark reference string given at construction. onClick inflates the menu, wires every item to
 * one shared inner listener and keeps the popup in mPop. The inner listener dismisses it, opens
 * BookmarkActivity for edit or confirms and deletes a manual bookmark from the gateway and the
 * adapter, then toasts the item's text with the reference.
 */
package com.lanlero.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.freerdp.freerdpcore.application.GlobalApp;
import com.freerdp.freerdpcore.domain.BookmarkBase;
import com.freerdp.freerdpcore.domain.ConnectionReference;
import com.freerdp.freerdpcore.presentation.BookmarkActivity;
import com.freerdp.freerdpcore.utils.BookmarkArrayAdapter;

import aldaza.rdp.R;

public class GNAppDropDownListener implements View.OnClickListener
{
    public String	mBookmark;
	public GNItemViewClickListener mListener;
    public Context mContext;
    public BookmarkArrayAdapter mAdapter;
    private PopupWindow mPop;

    public GNAppDropDownListener(Context context,BookmarkArrayAdapter adapter,String sBookmark)
    {
    	mContext = context;
    	mBookmark = sBookmark;
    	mAdapter = adapter;
        mListener = new GNItemViewClickListener();
    }

	public void onClick( View view )
	{
        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        View menuView = mLayoutInflater.inflate(R.layout.app_dropdown_menu, null);
        View edit = menuView.findViewById(R.id.edit);
        edit.setOnClickListener(mListener);
        
        View delete = menuView.findViewById(R.id.delete);
        delete.setOnClickListener(mListener);
        
        
        View shortcut = menuView.findViewById(R.id.shortcut);
        shortcut.setOnClickListener(mListener);
       
		PopupWindow pop = new PopupWindow(menuView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPop = pop;
        // Giving the popup a background lets it close on an outside touch or back press.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        // The y offset of 25 pixels places the menu just below the anchor view.
        pop.showAsDropDown(view, 0, 25);
	}
    
    /**
     *listener
     */
	class GNItemViewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// mPop is set by the outer onClick before any menu item can be tapped, so it is
			// non-null here.
			mPop.dismiss();
			
			switch(v.getId()){
			
			case R.id.edit:
                Intent bookmarkIntent = new Intent(mContext, BookmarkActivity.class);
                // BookmarkActivity receives the raw reference string under the extra "conRef".
                bookmarkIntent.putExtra("conRef", mBookmark);
                mContext.startActivity(bookmarkIntent);
                break;
                
			case R.id.delete:
		        // Only manual bookmark references get the confirmation dialog; other kinds delete
		        // nothing.
		        if (ConnectionReference.isManualBookmarkReference(mBookmark))
				{
					long id = ConnectionReference.getManualBookmarkId(mBookmark);

					BookmarkBase bookmark = GlobalApp.getManualBookmarkGateway().findById(id);
					AlertDialog.Builder infodlg = new AlertDialog.Builder(mContext);
					infodlg.setTitle(R.string.information);
					infodlg.setIcon(R.drawable.icon);
					
					infodlg.setMessage(mContext.getString(R.string.confirmdelcon) + " " + bookmark.getLabel() + " ?");
					infodlg.setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1)
						{
							// Deletion happens only on OK: the bookmark is removed from the
							// gateway first, then from the adapter by the same id, and the list is
							// redrawn.
							long id = ConnectionReference.getManualBookmarkId(mBookmark);
							GlobalApp.getManualBookmarkGateway().delete(id);
							mAdapter.remove(id);
							mAdapter.notifyDataSetChanged();
						}
					});
					infodlg.setNegativeButton(R.string.cancel, null);
					infodlg.show();
				} else
				{
					assert (false);
				}

				break;
			}
			
			// Every branch, shortcut included, reaches this toast, so each menu item view must be
			// a TextView or the cast fails.
			TextView view = (TextView)v;
            Toast.makeText(mContext, view.getText().toString() + mBookmark, Toast.LENGTH_LONG).show();
		}
	}
	
}
