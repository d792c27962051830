/*
 * Holds the fields of a connection (id, name, channel, system, model, game, zone and a verify
 * value) and carries them between Android components as a Parcelable. checkParams requires the
 * seven main fields to be non-empty. The parcel methods write and read those seven strings in one
 * shared order.
 */
package com.dalnovo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnovo.utils.Logd;

public class ConnectModel implements Parcelable {

	private static final long serialVersionUID = -7620435178023928252L;
	/**
	 * Log tag taken from the runtime class name.
	 */
	private String TAG = this.getClass().getSimpleName();
	private String id;// 连接id
	private String name;// 连接名称
	private String channel;// 渠道
	private String system;// 操作系统
	private String model;// 手机型号
	private String game;// 游戏id
	private String zone;// 小区id
	/**
	 * Set only by setVerify; it has no getter and is not written to the parcel.
	 */
	private String verify;

	public ConnectModel() {

	}

	public ConnectModel(String id, String name, String channel, String system,
			String model, String game, String zone) {
		super();
		this.id = id;
		this.name = name;
		this.channel = channel;
		this.system = system;
		this.model = model;
		this.game = game;
		this.zone = zone;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getSystem() {
		return system;
	}

	public void setSystem(String system) {
		this.system = system;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getGame() {
		return game;
	}

	public void setGame(String game) {
		this.game = game;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public void setVerify(String verify) {
		this.verify = verify;
	}

	public boolean checkParams() {
		// isEmpty is called on each field directly, so all seven must be non-null here; an empty
		// string in any of them returns false.
		if (id.isEmpty() || name.isEmpty() || channel.isEmpty()
				|| system.isEmpty() || model.isEmpty() || game.isEmpty()
				|| zone.isEmpty()) {
			Logd.e(TAG, "连接模型参数不全");
			return false;
		}
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order (channel, game, id, model, name, system, zone) must match
		// createFromParcel exactly, because a parcel is read back by position.
		dest.writeString(channel);
		dest.writeString(game);
		dest.writeString(id);
		dest.writeString(model);
		dest.writeString(name);
		dest.writeString(system);
		dest.writeString(zone);
	}

	public static final Creator<ConnectModel> CREATOR = new Creator<ConnectModel>() {

		@Override
		public ConnectModel createFromParcel(Parcel source) {
			// Fields are read in the order writeToParcel wrote them, and verify stays null.
			ConnectModel cModel = new ConnectModel();
			cModel.setChannel(source.readString());
			cModel.setGame(source.readString());
			cModel.setId(source.readString());
			cModel.setModel(source.readString());
			cModel.setName(source.readString());
			cModel.setSystem(source.readString());
			cModel.setZone(source.readString());
			return cModel;
		}

		@Override
		public ConnectModel[] newArray(int size) {
			return new ConnectModel[size];
		}
	};

}
