/*
 * Keeps the saved level progress and nine counters in record 1 of one record store, loaded once
 * through a lazily created singleton. The constructor reads that record, or writes defaults on a
 * fresh store. Every setter then rewrites the whole record at once through save. Store and stream
 * errors are gathered into a message and passed to Screen.log rather than thrown.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 游戏存档：已到达的关卡与收集到的九件古董
 */
public final class GameConfig {
	private String strRmsName = "GAMECFGDB_MFSDXT";
	private static RecordStore rs = null;
	private static GameConfig instance;

	private int progress;
	private int[] counters = new int[9];

	private GameConfig() {
		progress = 1;
		String msg = "";
		try {
			if (rs == null) {
				rs = RecordStore.openRecordStore(strRmsName, true);
			}
			// The record holds progress and then the nine counters, each a 4-byte int, 40 bytes in
			// all, in the order save writes them.
			if (rs.getNumRecords() > 0) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
				progress = dis.readInt();
				for (int i = 0; i < counters.length; i++) {
					counters[i] = dis.readInt();
				}
				dis.close();
			} else {
				// On a fresh store the defaults (progress 1 and all counters 0) are added as the
				// first record, which gets id 1 so later setRecord(1, ...) calls find it.
				save(true);
			}
		} catch (IOException ex) {
			msg += ex.getMessage() + "\n";
		} catch (RecordStoreException ex) {
			msg += ex.getMessage() + "\n";
		} finally {
			// Only a non-blank message is logged, so a load with no errors logs nothing.
			if (!msg.trim().equals(""))
				Screen.log(msg);
		}
	}

	public static GameConfig getInstance() {
		if (instance == null)
			instance = new GameConfig();
		return instance;
	}

	private void save(boolean isAdd) {
		String msg = "";
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(progress);
			for (int i = 0; i < counters.length; i++) {
				dos.writeInt(counters[i]);
			}
			byte byteVal[] = baos.toByteArray();
			if (isAdd) {
				rs.addRecord(byteVal, 0, byteVal.length);
			} else {
				rs.setRecord(1, byteVal, 0, byteVal.length);
			}
			dos.close();
		} catch (IOException ex) {
			msg += ex.getMessage() + "\n";
		} catch (RecordStoreException ex) {
			msg += ex.getMessage() + "\n";
		} finally {
			if (!msg.trim().equals(""))
				Screen.log(msg);
		}
	}

	public final int getProgress() {
		return progress;
	}

	public final void setProgress(int progress) {
		this.progress = progress;
		save(false);
	}

	public final void clearProgress() {
		// Resets only the level and keeps the counters.
		setProgress(1);
	}

	// 第 k 个计数即第 k-1 件古董，k 从 1 到 9
	public final int getCounter(int k) {
		return counters[k - 1];
	}

	/**
	 * k runs from 1 to 9; for example, addToCounter(3, 2) adds 2 to counters[2] and rewrites the
	 * record.
	 */
	public final void addToCounter(int k, int amount) {
		counters[k - 1] += amount;
		save(false);
	}

	/**
	 * Looks only at the counters, not at progress, and returns true once any counter is above 0.
	 */
	public final boolean hasProgress() {
		for (int i = 0; i < counters.length; i++) {
			if (counters[i] > 0)
				return true;
		}
		return false;
	}

	public final int getCounter1() {
		return getCounter(1);
	}

	public final int getCounter2() {
		return getCounter(2);
	}

	public final int getCounter3() {
		return getCounter(3);
	}

	public final int getCounter4() {
		return getCounter(4);
	}

	public final int getCounter5() {
		return getCounter(5);
	}

	public final int getCounter6() {
		return getCounter(6);
	}

	public final int getCounter7() {
		return getCounter(7);
	}

	public final int getCounter8() {
		return getCounter(8);
	}

	public final int getCounter9() {
		return getCounter(9);
	}
}
