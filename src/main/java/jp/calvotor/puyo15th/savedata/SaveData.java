/*
 * Keeps a version number and one int value in data buffer 11, serialized as two ints. load
 * restores both, or when the buffer is empty, zeroes them and writes that back. setValue writes
 * the whole record again on every call.
 */
package jp.calvotor.puyo15th.savedata;

import java.io.IOException;

import jp.calvotor.puyo15th.util.serial.SerialEntity;
import jp.calvotor.puyo15th.util.serial.SerialInputStream;
import jp.calvotor.puyo15th.util.serial.SerialOutputStream;
import jp.calvotor.puyo15th.util.serial.Serializer;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.version.VersionInfo;

public final class SaveData implements SerialEntity {
	// ----------------------------
	// Fields
	private int version;
	private int value;

	// ----------------------------
	// Methods
	private void save() {
		// The array is sized from Serializer.sizeOf, and the buffer is only overwritten when
		// serialization succeeds.
		byte[] ary = new byte[Serializer.sizeOf(this)];
		if (Serializer.writeToBuffer(this, ary)) {
			GameContext.dataBuffers[11].write(ary);
		}
	}

	/**
	 * ゲッタ
	 * 
	 * @return
	 */
	public int getValue() {
		return this.value;
	}

	/**
	 * セッタ
	 * 
	 * @param value
	 */
	public void setValue(int value) {
		this.value = value;
		// setter呼び出しごとの自動セーブ
		save();
	}

	// ----------------------------
	// Implements

	@Override
	public void readFrom(SerialInputStream in) throws IOException {
		// The read order must match writeTo: version first, then value.
		this.version = in.readInt();
		this.value = in.readInt();
	}

	@Override
	public void writeTo(SerialOutputStream out) throws IOException {
		out.writeInt(this.version);
		out.writeInt(this.value);
	}

	// Implements
	// ----------------------------

	// ----------------------------
	// Methods
	public void load() {
		byte[] ary = GameContext.dataBuffers[11].read();
		// A null or empty buffer counts as no saved data, so defaults are written straight away.
		if (ary == null || ary.length <= 0) {
			// ロード不要
			VersionInfo soundManager = GameContext.soundManager;
			this.version = 0;
			this.value = 0;
			// データを保存
			save();
		} else {
			// データを読み込む
			Serializer.readFromBuffer(this, ary);
			VersionInfo soundManager = GameContext.soundManager;
		}
	}

}
