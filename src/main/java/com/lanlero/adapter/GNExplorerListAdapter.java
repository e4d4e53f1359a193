/*
 * Shows an array of files as list rows and keeps a selected flag for each row in ListData. In edit
 * mode (setEdit), a row click toggles its flag and redraws that row through getView. Otherwise the
 * click passes the row's displayed name to GNExplorerActivity.open. setSelectAll and delete change
 * the flags or the list, then call notifyDataSetChanged. The view given to setListView is passed
 * as the parent when a clicked row is redrawn.
 */
package com.lanlero.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlero.Utils.MIME_TYPE;
import com.lanlero.presentation.GNExplorerActivity;

import aldaza.rdp.R;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GNExplorerListAdapter extends BaseAdapter 
{	
	/**
	 * Filled once in the constructor, one entry per file in array order, all unselected.
	 */
	private List<ListData> list   			= new ArrayList<ListData>();
	private GNExplorerActivity activity		= null;
	private ListView	 listView			= null;
	private boolean 	 bEdit     			= false;  //当前状态为编辑模式或非编辑模式，默认为非编辑模式
	
    public class ListData
    {	
    	public File    mFile;
    	public boolean mSelected;
    	public ListData( File file, boolean selected )
    	{
    		mFile     = file;
    		mSelected = selected;
    	}
    }
    
	public GNExplorerListAdapter(File[]  files, GNExplorerActivity activity)
	{
		super();
		// An empty array gives an empty list.
		for(int i=0;i<files.length;i++)
		{
			list.add(new ListData(files[i],false));
		}
		this.activity = activity;
	}
	
	public void setListView( ListView listView )
	{
		this.listView = listView;
	}
	
	//当前为编辑模式
	public void setEdit(boolean bEdit)
	{
		this.bEdit = bEdit;
	}

	//设置全选所有数据
	public void setSelectAll(boolean bSelectAll)
	{
		int n = list.size();
		for( int i = 0; i < n; i++ )
		{
			ListData data = list.get(i);
			data.mSelected = bSelectAll;
			// Writes back the same object that was already changed in place.
			list.set(i, data);
		}
		
		//刷新
		this.notifyDataSetChanged();
	}
	
	//获取列表数据
	public List<ListData> getListData()
	{
		// Returns the live list rather than a copy, so changes made by the caller affect what the
		// adapter shows.
		return list;
	}
	
	public void delete( )
	{
		// The index only advances when nothing was removed, because remove(i) shifts the next
		// entry into slot i. An entry whose file could not be deleted stays in the list.
		for(int i=0;i<list.size();)
		{
			//删除文件
			if(list.get(i).mSelected == true && list.get(i).mFile.delete())
			{
				//删除当前数据
				list.remove(i);
			}
			else
				i = i + 1;
		}
		
		//刷新
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() 
	{
		return list.size();
	}

	@Override
	public Object getItem(int position) 
	{
		// Returns the boxed selected flag, not the file.
		return list.get(position).mSelected;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	class ViewHolder 
	{
		public ImageView 	fileItemIamge;
		public ImageView 	fileItemSelected;
		public TextView		fileItemName;
		public TextView		fileItemInfo;
		/**
		 * Position last bound to this holder. It is updated on every getView, so a recycled row
		 * acts on its current entry.
		 */
		public int		    nID;						 //当前列表的ID
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		
		if ( null == convertView )
		{
			//获得布局
			convertView = LayoutInflater.from(activity).inflate( R.layout.file_item_layout, null);
			//设置监听器
			convertView.setOnClickListener( new View.OnClickListener() 
			{				
				@Override
				public void onClick(View v) 
				{
					//对应的ViewHolder
					ViewHolder holder = (ViewHolder)v.getTag();
					if( bEdit )
					{
						///当前为编辑模式
						//更新选中结果
						list.get(holder.nID).mSelected = (false == list.get(holder.nID).mSelected);
						//刷新界面
						getView(holder.nID, v, listView );
					}
					else
					{
						///当前为非编辑模式,打开文件
						String filename = (String) holder.fileItemName.getText();
						activity.open(filename);	
					}
				}
			});
			
			//创建一个ViewHolder
			holder = new ViewHolder();
			holder.fileItemIamge = (ImageView)convertView.findViewById( R.id.file_item_image );
			holder.fileItemSelected = (ImageView)convertView.findViewById( R.id.file_item_selected );
			holder.fileItemName = (TextView)convertView.findViewById( R.id.file_item_txtview );
			holder.fileItemInfo = (TextView)convertView.findViewById( R.id.file_item_info );
			
			//关键,将holder绑定到converView
			convertView.setTag(holder);
		}
		else
		{
			//绑定到已经存在的Converview
			holder = (ViewHolder)convertView.getTag();
		}
		
		//设置ID
		holder.nID = position;
		
		
		//获取当前项的数据
		File    file     = list.get(position).mFile;
		boolean bChecked = list.get(position).mSelected;
		
		//获取文件类型
		String fileType = MIME_TYPE.getIconTypeByFileType("."+ MIME_TYPE.getExt(file));

		//设置图片
		int id = activity.getResources().getIdentifier("explorer_"+ fileType, "drawable","aldaza.rdp");
		holder.fileItemIamge.setImageResource( id );

		//设置编辑模式状态
		if( bEdit )
			holder.fileItemSelected.setImageResource(bChecked ? R.drawable.checked_yes : R.drawable.checked_no);

		
		//设置名称
		holder.fileItemName.setText( file.getName() );
		
		//设置信息
		Date  date = new Date( file.lastModified() );
		String strInfo = new String();
		
		// 1024 bytes gives "1024B". 3000 bytes is divided as longs to 2, then printed as "2.0KB".
		if( file.length() > ((long)1024) )
		{
			strInfo = Float.toString( file.length() / ((long)1024) );
			strInfo = strInfo + new String("KB");
		}
		else
		{
			strInfo = Long.toString(file.length());
			strInfo = strInfo + new String("B");
		}
		
		// The date uses the default locale's date format.
		strInfo += ("  " + DateFormat.getDateInstance().format(date));
		
		//设置
		holder.fileItemInfo.setText(strInfo);
		
		return convertView;
	}	
}
