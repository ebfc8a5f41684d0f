import java.io.InputStream;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class NetworkSession extends GameCanvas implements Runnable, CommandListener, Constants {
	static final short VERSION = 0x13;

	public static final int ERROR_TIMEOUT = 30;

	static final byte MSG_CLV_VERSION = 0;

	static final byte MSG_CLV_SCORE = 1;

	boolean started = false;

	public static final int SPEED_STEP = 4;

	public static int globalState;

	int panelX = 80;

	int panelY = 50;

	String statusText = "";

	public static final int FLAG_ON = 1;

	static int tick;

	public static final int SCREEN_LINK = 29;

	public static final int ENABLED = 1;

	String inputText;

	int timeLimit = 300;

	protected int cursorX2;

	protected int cursorY;

	public int nextScreen;

	public int gameMode;

	public byte difficulty;

	int exitScreenAlt;

	byte[] header;

	byte[] body;

	byte[] requestBody;

	byte[] reply;

	String extra;

	int userId = 0;

	int tickCount = 0;

	Image backBuffer;

	boolean active = true;

	boolean isMember;

	boolean connecting;

	private static long lastInputMillis;

	Player player;

	private static int menuIndex;

	private static int menuIndex2;

	String[] lines;

	Graphics graphics;

	public String exitUrl;

	public String buyUrl;

	public String errorMessage;

	String homeUrl;

	String fallbackUrl;

	boolean exitFlag;

	InputStream resourceStream;

	int purchaseStep;

	int orderState;

	int purchaseCode;

	public Midlet midlet;

	private Image cachedImage2;

	private int itemCount;

	private int blockState;

	private Image[] effectImages;

	private int[][] board;

	private int waveCount;

	private int gold;

	private int bestValue;

	private int stageIndex;

	private int rewardBonus;

	private int actionCode;

	private int researchIndex;

	private boolean fireResearched;

	private boolean iceResearched;

	private boolean earthResearched;

	private int towerCount;

	private int mode;

	private int pageIndex;

	private int[][] tileNames;

	private int[][] spriteData;

	private int originX;

	private int originY;

	private int goldEarned;

	private int bottomBound;

	private boolean autoReturn;

	private int mapId;

	private int baseHp;

	Unit[] units;

	private int saveOffset;

	private RecordStore recordStore;

	private byte[] buffer;

	private int lives;

	private int chapter;

	private int cityCount;

	private int cityType;

	private int[] scores;

	private static int loadStep;

	public void loadGame(int slot) {
		saveOffset = 0;
		if (openRecordStore(11 + slot) == false) {
			return;
		}
		// Record 6 holds the progress data; the store is closed before parsing because all further
		// reads come from the in-memory buffer.
		readRecord(6);
		closeStore();
		// Fields are read in exactly the order saveGame writes them, so both lists must change
		// together.
		pageIndex = readInt();
		mode = readInt();
		stageIndex = readInt();
		baseHp = readInt();
		waveCount = readInt();
		gold = readInt();
		rewardBonus = readInt();
		researchIndex = readInt();
		bestValue = readInt();
		actionCode = readInt();
		if (readInt() == 1) {
			fireResearched = true;
		} else {
			fireResearched = false;
		}
		if (readInt() == 1) {
			iceResearched = true;
		} else {
			iceResearched = false;
		}
		if (readInt() == 1) {
			earthResearched = true;
		} else {
			earthResearched = false;
		}
		towerCount = readInt();
		switch (pageIndex) {
		case 0:
			loadMapData(pageIndex, mode);
			loadStoryData(pageIndex, mode);
			break;
		case 1:
			loadMapData(pageIndex, mode);
			loadStoryData(pageIndex, mode);
			break;
		case 2:
			onEnterLevel(mode);
			loadStoryData(pageIndex, 0);
			break;
		}
		// each unit is packed: type in bits 0-2, state in bits 3-5, x from bit 6, y from bit 15
		for (int i = 0; i < towerCount; i++) {
			int value = readInt();
			addShot(i, (value & 7), (value >> 6) & 511, value >> 15, spriteData[(value & 7)][3], spriteData[(value & 7)][7], spriteData[(value & 7)][11], spriteData[(value & 7)][18], spriteData[(value & 7)][19], spriteData[(value & 7)][23], spriteData[(value & 7)][24], effectImages[(value & 7)].getWidth(), effectImages[(value & 7)].getHeight());
			units[i].active = (value >> 3) & 7;
			units[i].speed = spriteData[units[i].row][units[i].active + 6];
			units[i].height = spriteData[units[i].row][units[i].active + 2];
			units[i].flags = spriteData[units[i].row][units[i].active + 10];
			units[i].loops = spriteData[units[i].row][units[i].active + 18];
			// Marks the 16-pixel board cell under tower i with 51 + i; x = 40 gives column (40 -
			// 8) >> 4 = 2.
			board[((value >> 6) & 511) - 8 >> 4][(value >> 15) - 8 >> 4] = 51 + i;
		}
		timeLimit = readInt();
		// Older or damaged saves never yield a limit below 300.
		if (timeLimit < 300) {
			timeLimit = 300;
		}
	}
	
	public void saveGame(int slot) {
		saveOffset = 0;
		if (slot == 1) {
			writeInt(pageIndex);
			writeInt(mode);
		} else {
			writeInt(0);
			writeInt(chapter - 1);
		}
		// Stores the stage after the current one, and loadGame reads it back unchanged.
		writeInt(stageIndex + 1);
		writeInt(baseHp);
		writeInt(waveCount);
		writeInt(gold);
		writeInt(rewardBonus);
		writeInt(researchIndex);
		writeInt(bestValue);
		writeInt(actionCode);
		if (fireResearched == true) {
			writeInt(1);
		} else {
			writeInt(0);
		}
		if (iceResearched == true) {
			writeInt(1);
		} else {
			writeInt(0);
		}
		if (earthResearched == true) {
			writeInt(1);
		} else {
			writeInt(0);
		}
		writeInt(towerCount);
		for (int i = 0; i < towerCount; i++) {
			// Packs one unit into an int using the same layout loadGame unpacks. x must fit in 9
			// bits (0-511) or it spills into y.
			writeInt(units[i].row + (units[i].active << 3) + (units[i].col << 6) + (units[i].width << 15));
		}
		// Only the first 624 bytes reach record 6. The 15 fixed ints plus one int per tower must
		// fit there, which allows at most 141 towers.
		writeInt(timeLimit);
		// A false result means the store has fewer than 5 records or could not be opened, so a
		// blank progress record is added before writing.
		if (openRecordStore(11 + slot) == false) {
			try {
				addProgressRecord();
				saveProgressRecord();
				closeStore();
				switch (slot) {
				case 0:
					cityCount = 1;
					break;
				case 1:
					cityType = 1;

					break;
				}
				saveSettings();
				setDialogText("您已成功保存", 0xFF);
			} catch (Exception e) {
				setDialogText("保存时发生错误", 0xFF0000);
			}
		} else {
			saveProgressRecord();
			closeStore();
			switch (slot) {
			case 0:
				cityCount = 1;
				break;
			case 1:
				cityType = 1;

				break;
			}
			saveSettings();
			setDialogText("您已成功保存。", 0xFF);
		}
	}

	public void onEnterLevel(int level) {
	}

	public void saveMap(int slot) {
		saveOffset = 0;
		writeInt(mapId);
		// The flag is stored inverted: true is written as 0.
		if (autoReturn == true) {
			writeInt(0);
		} else {
			writeInt(1);
		}
		writeInt(originX);
		writeInt(originY);
		writeInt(goldEarned);
		writeInt(bottomBound);
		// Writes the full 20 x 20 board after the 6 header ints, 406 ints (1624 bytes) in total.
		for (int i = 0; i < 20; i++) {
			for (int j = 0; j < 20; j++) {
				writeInt(board[i][j]);
			}
		}
		if (openRecordStore(slot + 1) == false) {
			try {
				onSaveDone();
				closeStore();
				if (menuIndex2 == itemCount) {
					itemCount++;
					saveSettings();
				}
				setStates(cursorX2, cursorY);
				// blockState 8 reports a successful save and 7 a failed one.
				blockState = 8;
			} catch (Exception e) {
				setStates(cursorX2, cursorY);
				blockState = 7;
			}
		} else {
			onSaveDone();
			closeStore();
			if (menuIndex2 == itemCount) {
				itemCount++;
				saveSettings();
			}
			setStates(cursorX2, cursorY);
			blockState = 8;
		}
	}

	public boolean openRecordStore(int index) {
		loadStep = 0;
		// Indexes of 13 and above are rejected without touching the store.
		if (index < 13) {
			loadStep = index + 1;
		} else {
			return false;
		}
		try {
			recordStore = RecordStore.openRecordStore("TowerDefence", true);
			// Fewer than 5 records counts as no usable save data, but the store is left open for
			// the caller to fill.
			if (recordStore.getNumRecords() < 5) {
				return false;
			}
			return true;
		} catch (RecordStoreFullException rsf) {
			return false;
		} catch (RecordStoreNotFoundException rsn) {
			return false;
		} catch (RecordStoreNotOpenException rsn) {
			return false;
		} catch (RecordStoreException e) {
			return false;
		}
	}
	public void saveSettingsRecord() {
		try {
			recordStore.setRecord(5, buffer, 0, 116);
		} catch (Exception e) {
		}
	}
	public void onSaveDone() {
	}
	public void saveProgressRecord() {
		try {
			recordStore.setRecord(6, buffer, 0, 624);
		} catch (Exception e) {
		}
	}
	public void closeStore() {
		try {
			recordStore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void readRecord(int slot) {
		try {
			recordStore.getRecord(slot, buffer, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds a zeroed 116-byte settings record and clears the 20 scores even if adding the record
	 * failed.
	 */
	public void createNewSave() {
		byte[] b = new byte[116];
		try {
			recordStore.addRecord(b, 0, 116);
		} catch (Exception e) {
		}
		for (int i = 0; i < 20; i++) {
			scores[i] = 0;
		}
	}

	static long setTimestamp(long millis) {
		return lastInputMillis = millis;
	}
	public void addProgressRecord() {
		byte[] b = new byte[624];
		try {
			recordStore.addRecord(b, 0, 624);
		} catch (Exception e) {
		}
	}
	public void onHide() {
	}
	public void releaseBuffer() {
		buffer = null;
	}
	public boolean isBufferReleased() {
		if (buffer == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Writes big-endian at saveOffset and advances it by 4. Callers reset saveOffset to 0 before
	 * building a record.
	 */
	public void writeInt(int value) {
		buffer[saveOffset + 0] = (byte) ((value >> 24) & 0xFF);
		buffer[saveOffset + 1] = (byte) ((value >> 16) & 0xFF);
		buffer[saveOffset + 2] = (byte) ((value >> 8) & 0xFF);
		buffer[saveOffset + 3] = (byte) ((value >> 0) & 0xFF);
		saveOffset += 4;
	}
	public int readInt() {
		saveOffset += 4;
		return ((buffer[saveOffset - 4 + 0] & 0xFF) << 24) | ((buffer[saveOffset - 4 + 1] & 0xFF) << 16) | ((buffer[saveOffset - 4 + 2] & 0xFF) << 8) | (buffer[saveOffset - 4 + 3] & 0xFF);
	}
	/**
	 * Writes a 4-byte length and then the raw bytes in the platform default encoding, which
	 * readString must match.
	 */
	public void writeString(String losString) {
		byte[] byteBufferOffset = losString.getBytes();
		int length = losString.getBytes().length;
		writeInt(length);
		for (int i = 0; i < length; i++) {
			buffer[saveOffset] = byteBufferOffset[i];
			saveOffset++;
		}
	}
	public String readString() {
		int length = readInt();
		String string = new String(buffer, saveOffset, length);
		saveOffset += length;
		return string;
	}
	public int readIntAt(byte[] src, int offset) {
		return ((src[offset + 0] & 0xFF) << 24) | ((src[offset + 1] & 0xFF) << 16) | ((src[offset + 2] & 0xFF) << 8) | (src[offset + 3] & 0xFF);
	}

	public void restartScreen() {
		nextScreen = 5;
		menuIndex = 0;
		setMode(2, gameMode);
	}

	public void showMessage(String message, boolean isMember, String exitUrl, int screen) {
		connecting = false;
		// A null message selects the default failure text; for ERROR_TIMEOUT that text asks
		// whether to retry.
		if (message == null) {
			if (screen == ERROR_TIMEOUT) {
				errorMessage = "サーバとの通信に失敗しました。リトライしますか？";
			} else {
				errorMessage = "サーバとの通信に失敗しました。";
			}
		} else {
			errorMessage = message;
		}
		wrapTextWide(errorMessage);
		this.isMember = isMember;
		this.exitUrl = exitUrl;
		nextScreen = screen;
		setMode(nextScreen, gameMode);
	}

	public void drawAuthScreen() {
		graphics.setColor(0x000000);
		// Clears the whole 176 x 220 screen, and 88 is its horizontal centre.
		graphics.fillRect(0, 0, 176, 220);
		graphics.setColor(0xFFFFFF);
		graphics.drawString("认证中．．．", 88, 90, Graphics.HCENTER | Graphics.TOP);
		flushGraphics();
	}

	public void onRefresh() {
	}

	public void drawLines() {
		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, 176, 220);
		graphics.setColor(0xFFFFFF);
		for (int i = 0; i < lines.length; i++) {
			// Lines start at y = 70 and are placed 20 pixels apart.
			graphics.drawString(lines[i], 88, 70 + i * 20, Graphics.HCENTER | Graphics.TOP);
		}
		flushGraphics();
	}


	public void putInt(int offset, int value) {
		header[offset + 0] = (byte) ((value & (0xFF << 24)) >> 24);
		header[offset + 1] = (byte) ((value & (0xFF << 16)) >> 16);
		header[offset + 2] = (byte) ((value & (0xFF << 8)) >> 8);
		header[offset + 3] = (byte) ((value & 0xFF));
	}

	public void putShort(int offset, short value) {
		header[offset + 0] = (byte) ((value & (0xFF << 8)) >> 8);
		header[offset + 1] = (byte) ((value & 0xFF));
	}

	/**
	 * Bytes past the end of src are written as 0, so dst always receives exactly width bytes.
	 */
	private void copyBytes(byte[] dst, int offset, byte[] src, int width) {
		for (int i = 0; i < width; i++) {
			if (i >= src.length) {
				dst[i + offset] = 0;
				continue;
			}
			dst[i + offset] = src[i];
		}
	}

	public short getShort(byte[] src, int offset) {
		// Reads a big-endian signed short, so lengths above 32767 come back negative.
		return (short) (((short) src[offset + 0] << 8 & (0xFF << 8)) | (short) src[offset + 1] & 0xFF);

	}

	/**
	 * Never reads out of range: a negative width gives an empty array, and positions outside src
	 * become 0.
	 */
	private byte[] readPadded(byte[] src, int offset, int width) {
		if (width < 0) {
			width = 0;
		}
		byte output[] = new byte[width];
		for (int i = 0; i < width; i++) {
			if (offset < 0 || i + offset >= src.length) {
				output[i] = 0;
				continue;
			}
			output[i] = src[i + offset];
		}
		return output;
	}

	/**
	 * Header layout: bytes 0-1 hold the total length, byte 2 is 0, bytes 3-4 hold VERSION, bytes
	 * 5-12 hold the app version (zero-padded or cut to 8 bytes) and byte 13 holds the message
	 * type. The returned 14 is the payload offset.
	 */
	int writeHeader(int length, int messageType) {
		putShort(0, (short) length);
		header[2] = 0;
		putShort(3, (short) VERSION);
		String version = ((MIDlet) midlet).getAppProperty("MIDlet-Version");
		copyBytes(header, 5, version.getBytes(), 8);
		header[13] = (byte) messageType;
		return 8 + 1 + 2 + 2 + 1;
	}

	private final int buildRequest() {
		int length = 0;
		purchaseStep = 0;
		switch (orderState) {
		case 0:
			length = buildBasicRequest();
			break;
		case 1:
			length = buildExtendedRequest();
			break;
		}
		return length;
	}

	/**
	 * 14 header bytes plus two 4-byte scores make 22 bytes.
	 */
	int buildExtendedRequest() {
		int length = 14;
		length += 4;
		length += 4;
		purchaseStep = writeHeader(length, MSG_CLV_SCORE);
		putInt(purchaseStep, getClassicScore());
		putInt(purchaseStep + 4, getChallengeScore());
		return length;
	}

	int buildBasicRequest() {
		purchaseStep = writeHeader(14, MSG_CLV_VERSION);
		return 14;
	}

	void handleResponse() {
		lastInputMillis = 0;
		// Byte 2 of the reply selects the response type.
		switch (reply[2]) {
		case 1:
			exitFlag = false;
			int oldId = userId;
			userId = reply[3];
			// Leaving user state 2 shows the home message instead of continuing.
			if (oldId == 2 && userId != 2) {
				showMessage(homeUrl, true, "http://game.example/rpg/", 29);
				break;
			}
			if (userId != 0) {
				saveRecords(getDateString().getBytes(), userId, 0);
				active = false;
				if (purchaseCode < requestBody.length) {
					break;
				}
				restartScreen();
				break;
			}
			if (tickCount == 0) {
				if (active) {
					saveRecords(getDateString().getBytes(), userId, 1);
					active = false;
					restartScreen();
					break;
				}
				showMessage(fallbackUrl, true, "http://game.example/rpg/", 29);
				break;
			}
			tickCount--;
			saveUserCount(tickCount);
			active = false;
			restartScreen();
			break;
		case 2:
			// message text, then an optional length-prefixed link
			short length = getShort(reply, 4);
			// Clamps the text length to the bytes present; a 20-byte reply allows at most 14.
			if (length < 0 || length > reply.length - 6) {
				length = (short) Math.max(0, reply.length - 6);
			}
			isMember = reply[3] == 1;
			body = readPadded(reply, 6, length);
			if (isMember) {
				short length2 = 0;
				// The link length is read only when 2 bytes remain after the text. Otherwise it
				// stays 0 and extra becomes an empty string.
				if (6 + length + 2 <= reply.length) {
					length2 = getShort(reply, 6 + length);
				}
				extra = new String(readPadded(reply, 6 + length + 2, length2)).trim();
			} else {
				extra = null;
			}
			showMessage(new String(body).trim(), isMember, extra, isMember ? 29 : 28);
			break;
		case 3:
			// The URL runs from byte 3 to the total length in bytes 0-1, so a length of 40 gives
			// 37 bytes.
			int length2 = getShort(reply, 0) - 3;
			buyUrl = new String(readPadded(reply, 3, length2)).trim();
			wrapTextWide(buyUrl);
			nextScreen = 26;
			setMode(2, gameMode);
			break;
		case 4:
			nextScreen = 9;
			setMode(2, gameMode);
			break;
		}
	}

	/**
	 * Returns 0-65535; bytes 0xFF 0x01 give 65281.
	 */
	private int readUnsignedShort(byte[] in, int offset) {
		int out = 0;
		for (int i = 0; i < 2; i++) {
			int value = in[offset + i];
			if (value < 0) {
				value += 256;
			}
			out = (out << 8) | value;
		}
		return out;
	}

	public void handleKey(int id, int loopCount) {
		// -1 is treated as 1000 loops, which exceeds 100 and so selects looping playback.
		if (loopCount == -1) {
			loopCount = 1000;
		}
		// The current sound is stopped even when a new one is suppressed for difficulty 0 or lives
		// == 1.
		stopSound();
		if (difficulty == 0) {
			return;
		}
		if (lives == 1) {
			return;
		}
		playSound(id, (loopCount > 100 ? true : false));
		exitScreenAlt = id;
	}

	public void goBack() {
		reserved(0);
	}
	/**
	 * Gives outside callers access to the private buildRequest.
	 */
	static int buildRequestFor(NetworkSession session) {
		return session.buildRequest();
	}
	static int readUnsignedShortFrom(NetworkSession session, byte[] bytes, int offset) {
		return session.readUnsignedShort(bytes, offset);
	}
}
