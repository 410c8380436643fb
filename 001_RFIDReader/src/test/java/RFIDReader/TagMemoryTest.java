/*
 * Checks tag memory commands against a three-tag simulator on port 15105, each tag chosen by an
 * EPC mask. It covers writing and reading user bank words, and lock actions that make the user
 * bank unwritable and then writable again. It also covers killing a tag with its kill password.
 * Reader error codes are checked on the returned TagFields, and lock and kill results as
 * RFIDStatus.
 */
package RFIDReader;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import RFIDReader.RFIDReader_2.RFIDStatus;

class TagMemoryTest extends SimulatorTest {
	static final String EPC1 = "E20000000000000000000001";
	static final String EPC2 = "E20000000000000000000002";
	static final String EPC3 = "E20000000000000000000003";
	static final byte USER_BANK = 3;

	TagMemoryTest() {
		super(15105, EPC1, EPC2, EPC3);
	}

	/**
	 * Takes the word length from the data given; for reads, a zero array only sizes the request.
	 */
	static TagFields words(byte bank, int startWord, short... data) {
		TagFields fields = new TagFields();
		fields.dataBank = bank;
		fields.dataStartWord = startWord;
		fields.dataWordLength = data.length;
		fields.data = data;
		return fields;
	}

	@Test
	void writeAndRead() throws Exception {
		// Writes two words at user bank word 2 of EPC1; error code 0 means the write succeeded.
		assertEquals(0, reader.WriteTagData(0, Simulator.epcMask(EPC1), words(USER_BANK, 2, (short) 0x1234, (short) 0xABCD)).errorCode);

		TagFields readBack = reader.ReadTagData(0, Simulator.epcMask(EPC1), words(USER_BANK, 2, new short[2]));
		assertEquals(0, readBack.errorCode);
		assertArrayEquals(new short[] { 0x1234, (short) 0xABCD }, readBack.data);

		// mask bank 0 selects the first tag; the other tags were not written
		assertArrayEquals(new short[] { 0x1234, (short) 0xABCD }, reader.ReadTagData(0, new TagMask(), words(USER_BANK, 2, new short[2])).data);
		// EPC2 reads back zeros, so the earlier write reached only EPC1.
		assertArrayEquals(new short[2], reader.ReadTagData(0, Simulator.epcMask(EPC2), words(USER_BANK, 2, new short[2])).data);
	}

	@Test
	void lock() throws Exception {
		TagMask tag2 = Simulator.epcMask(EPC2);
		// both flags: refused before anything is sent, so the user bank stays writable
		assertEquals(RFIDStatus.FAILED, reader.LockTagData(0, tag2, 0, 0, 0, 3, new TagFields()));
		assertEquals(0, reader.WriteTagData(0, tag2, words(USER_BANK, 0, (short) 1)).errorCode);

		// The last lock argument 1 makes the next write fail with error code 3, and 2 makes writes
		// succeed again.
		assertEquals(RFIDStatus.OK, reader.LockTagData(0, tag2, 0, 0, 0, 1, new TagFields()));
		assertEquals(3, reader.WriteTagData(0, tag2, words(USER_BANK, 0, (short) 2)).errorCode);

		assertEquals(RFIDStatus.OK, reader.LockTagData(0, tag2, 0, 0, 0, 2, new TagFields()));
		assertEquals(0, reader.WriteTagData(0, tag2, words(USER_BANK, 0, (short) 3)).errorCode);
	}

	@Test
	void kill() throws Exception {
		TagMask tag3 = Simulator.epcMask(EPC3);
		// kill password: reserved bank words 0-1
		assertEquals(0, reader.WriteTagData(0, tag3, words((byte) 0, 0, (short) 0x1234, (short) 0x5678)).errorCode);

		// A wrong password fails; 0x12345678, built from the two words written above, succeeds
		// with error code 0.
		assertEquals(RFIDStatus.FAILED, reader.KillTag(0x11111111, tag3, new TagFields()));
		TagFields fields = new TagFields();
		assertEquals(RFIDStatus.OK, reader.KillTag(0x12345678, tag3, fields));
		assertEquals(0, fields.errorCode);

		// a killed tag no longer answers
		assertEquals(1, reader.ReadTagData(0, tag3, words(USER_BANK, 0, new short[1])).errorCode);
	}
}
