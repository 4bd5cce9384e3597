/*
 * Feeds a list of game servers to a list view. When a last-login server exists, it becomes a
 * header row at position 0 and the game servers follow, shifted down by one. Count, view type and
 * item lookup all branch on mHasLastServer, which is set once in the constructor from the result
 * object. Clicks handled by this adapter send MSG_LOGIN to the handler it was given.
 */
package com.dornetor.sdk.base.fragment.auth;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornetor.sdk.base.R;
import com.dornetor.sdk.pgbase.data.ServerListResultVO;
import com.dornetor.sdk.pgbase.data.ServerVO;

public class ServerAdapter extends BaseAdapter implements View.OnClickListener {
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_SERVER = 1;

	private final LayoutInflater mInflater;
	private final ServerListResultVO mServerVo;
	private final boolean mHasLastServer;
	private final Handler mHandler;

	public ServerAdapter(Context context, ServerListResultVO vo, Handler handler) {
		mServerVo = vo;
		mHandler = handler;
		// Computed once, so a last-login server that appears or is cleared later does not add or
		// remove the header row.
		mHasLastServer = mServerVo.getLastLoginServer() != null;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getViewTypeCount() {
		if (mHasLastServer) {
			return 2;
		}
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		if (mHasLastServer) {
			return (position == 0 ? TYPE_HEADER : TYPE_SERVER);
		}
		return TYPE_SERVER;
	}

	@Override
	public int getCount() {
		if (mHasLastServer) {
			// With a header, 10 game servers give 11 rows.
			return mServerVo.getGameServers().size() + 1;
		}
		return mServerVo.getGameServers().size();
	}

	@Override
	public ServerVO getItem(int position) {
		if (mHasLastServer) {
			if (position == 0) {
				return mServerVo.getLastLoginServer();
			}
			// With a header, position 3 maps to game server index 2.
			return mServerVo.getGameServers().get(position - 1);
		}
		return mServerVo.getGameServers().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The header and server rows use different layouts; their separate view types are what
		// keep a recycled header view from being passed in for a server row.
		if (getItemViewType(position) == TYPE_HEADER) {
			return getHeaderView(position, convertView, parent);
		} else {
			return getServerListView(position, convertView, parent);
		}
	}

	private View getHeaderView(int position, View convertView, ViewGroup parent) {
		View lastCharacterLayout;
		if (convertView == null) {
			lastCharacterLayout = mInflater.inflate(
					R.layout.dornetor_auth_last_server, null);
		} else {
			lastCharacterLayout = convertView;
		}

		ServerVO serverVo = getItem(position);
		View lastLayout = lastCharacterLayout
				.findViewById(R.id.dornetor_auth_server_list_last_character_layout);
		TextView lastCharacter = (TextView) lastCharacterLayout
				.findViewById(R.id.dornetor_auth_server_list_last_character);

		// The character row is hidden when the last server has no character name.
		if (TextUtils.isEmpty(serverVo.getCharacter())) {
			lastLayout.setVisibility(View.GONE);
		} else {
			lastLayout.setVisibility(View.VISIBLE);
			lastCharacter.setText(serverVo.getCharacter());
		}

		TextView lastServer = (TextView) lastCharacterLayout
				.findViewById(R.id.dornetor_auth_server_list_last_server);
		lastServer.setText(serverVo.getName());

		return lastCharacterLayout;
	}

	private View getServerListView(int position, View convertView,
			ViewGroup parent) {
		final View view;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.dornetor_server_list_item, null);
		} else {
			view = convertView;
		}

		ServerVO serverVo = getItem(position);
		TextView serverName = (TextView) view
				.findViewById(R.id.dornetor_server_list_item_text);
		serverName.setText(serverVo.getName());

		ImageView newText = (ImageView) view
				.findViewById(R.id.dornetor_server_list_item_new);
		// The badge shows only at adapter position 24; with a header row, that is game server
		// index 23.
		newText.setVisibility(position == 24 ? View.VISIBLE : View.GONE);

		TextView character = (TextView) view
				.findViewById(R.id.dornetor_server_list_item_character);
		character.setText(serverVo.getCharacter());

		return view;
	}

	@Override
	public void onClick(View v) {
		// The same empty MSG_LOGIN message is sent whichever view was clicked.
		mHandler.sendEmptyMessage(ServerListFragment.MSG_LOGIN);
	}

}
