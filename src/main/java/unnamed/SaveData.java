/*
 * Stores two ints, progress and level, in one record of a MIDP record store, reached through a
 * single lazily created instance. The constructor opens or creates the store, reads record 1 if
 * any records exist, and otherwise adds a first record holding zeros. The progress and level
 * setters then overwrite record 1 through save. Failures are not thrown; their messages are
 * collected and passed to Screen.log.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveData {
	/**
	 * Name passed to openRecordStore; a different name opens a different store, so earlier saved
	 * values would not be found.
	 */
	private String strRmsName = "GAMESMSDB_MFSDXT";
	/**
	 * Static, so the store opened by the first instance stays open and shared.
	 */
	private static RecordStore rs = null;
	private static SaveData instance;
	
	private int progress;
	private int level;
	private int soundMode;
	
	private SaveData(){
		progress = 0;
		level = 0;
		String msg = "";
		try {
			if (rs == null) {
				rs = RecordStore.openRecordStore(strRmsName, true);
			}
			// Zero means a freshly created or empty store, which takes the else branch that writes
			// the first record.
			int storeNum = rs.getNumRecords();
			System.out.println("[NUM]" + storeNum);
			if (storeNum > 0) {
				try {
					// Record layout is two ints, 8 bytes, read in the same order save writes them:
					// progress, then level.
					ByteArrayInputStream bais = new ByteArrayInputStream(rs
							.getRecord(1));
					DataInputStream dis = new DataInputStream(bais);
					progress = dis.readInt();
					level = dis.readInt();
					dis.close();
					bais.close();
				} catch (RecordStoreNotOpenException ex) {
					msg += ex.getMessage() + "\n";
				} catch (InvalidRecordIDException ex) {
					msg += ex.getMessage() + "\n";
				} catch (RecordStoreException ex) {
					msg += ex.getMessage() + "\n";
				} catch (IOException ex) {
					msg += ex.getMessage() + "\n";
				}
			} else {
				// The store is empty here, so the record must be added; later saves call setRecord
				// with id 1, which relies on this first added record getting id 1.
				save(true);

				System.out.println("[rs.getNumRecords()]");
				System.out.println(rs.getNumRecords());
			}
		} catch (RecordStoreFullException ex) {
			msg += ex.getMessage() + "\n";
		} catch (RecordStoreNotFoundException ex) {
			msg += ex.getMessage() + "\n";
		} catch (RecordStoreException ex) {
			msg += ex.getMessage() + "\n";
		} finally {
			// Runs on success and failure alike; msg stays empty when nothing failed, so nothing
			// is logged.
			if (!msg.trim().equals(""))
				Screen.log(msg);
		}
	}
	
	public static SaveData getInstance() {
		// Not synchronized; the first call does the record store I/O.
		if (instance == null)
			instance = new SaveData();
		return instance;
	}
	
	private void save(boolean isAdd) {
		String msg = "";
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(progress);
			dos.writeInt(level);
			byte byteVal[] = baos.toByteArray();
			// isAdd is true only from the constructor's empty-store path; each setter passes false
			// to overwrite record 1.
			if (isAdd) {
				rs.addRecord(byteVal, 0, byteVal.length);
			} else {
				rs.setRecord(1, byteVal, 0, byteVal.length);
			}
			dos.close();
			baos.close();
		} catch (IOException ex) {
			msg += ex.getMessage() + "\n";
		} catch (RecordStoreNotOpenException ex) {
			msg += ex.getMessage() + "\n";
		} catch (RecordStoreFullException ex) {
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

	public final int getLevel() {
		return level;
	}

	public final void setLevel(int level) {
		this.level = 2;
		save(false);
	}

	public final int getSoundMode() {
		return soundMode;
	}

	/**
	 * Kept in memory only; save writes just progress and level, so this value is not stored.
	 */
	public final void setSoundMode(int soundMode) {
		this.soundMode = soundMode;
	}
}
