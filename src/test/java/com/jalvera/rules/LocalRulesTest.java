/*
 * Checks two local decoders with no server: TCPCoder turning JalveRaMessage objects into byte
 * frames and back, and SRBleStatus turning a terminal's comma-separated status reply into TLV
 * tags. The TCP inputs all come from the frame helper, so encoding is checked against decoding
 * rather than against fixed bytes.
 */
package com.jalvera.rules;

import static org.junit.Assert.*;

import com.jalvera.AppTestBase;
import com.jalvera.ble.entity.SRBleStatus;
import com.jalvera.domain.entity.TLV;
import com.jalvera.port.tcp.code.MessageConstants;
import com.jalvera.port.tcp.code.TCPCoder;
import com.jalvera.port.tcp.message.Body;
import com.jalvera.port.tcp.message.JalveRaMessage;
import com.jalvera.port.tcp.message.LoginRes;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class LocalRulesTest extends AppTestBase {

	/**
	 * Encodes into a 2048-byte buffer and copies out only bytes 0 up to the position, which is the
	 * finished frame, so a message larger than 2048 bytes cannot be framed here.
	 */
	private static byte[] frame(JalveRaMessage m) throws Exception {
		ByteBuffer b = TCPCoder.instance.serialize(ByteBuffer.allocate(2048), null, m);
		return Arrays.copyOf(b.array(), b.position());
	}

	@Test
	public void tcpFramesRoundTripWithTlvsAlsoWhenSplit() throws Exception {
		JalveRaMessage push = new JalveRaMessage(MessageConstants.DIRECTION_PUSH, MessageConstants.FUNCTION_SYNC);
		push.getHead().setSerialNumber((short) 7);
		push.setBody(new Body().add(new TLV(12295, "1")).add(new TLV(12299, "12345.6")));
		((Body) push.getBody()).setEntityID(11);
		JalveRaMessage login = new JalveRaMessage(MessageConstants.DIRECTION_RESPONSE, MessageConstants.FUNCTION_LOGIN);
		byte[] a = frame(push);
		byte[] b = frame(login);
		// Bytes 4 to 7 carry direction and function as ASCII digits, each led by 0, and bytes 0 to
		// 3 hold an ASCII decimal count of what follows these 8 header bytes.
		assertEquals("0" + MessageConstants.DIRECTION_PUSH + "0" + MessageConstants.FUNCTION_SYNC, new String(a, 4, 4));
		assertEquals(a.length - 8, Integer.parseInt(new String(a, 0, 4)));

		// one read holds the first frame and part of the second: the part stays for the next read
		ByteBuffer in = ByteBuffer.allocate(4096);
		// The read buffer holds all of frame a plus only the first 10 bytes of b, as a single
		// socket read might.
		in.put(a).put(b, 0, 10).flip();
		JalveRaMessage got = TCPCoder.instance.deSerialize(null, in);
		assertEquals(7, got.getHead().getSerialNumber());
		Body body = (Body) got.getBody();
		assertEquals(11, body.getEntityID());
		assertEquals(2, body.getParameters().size());
		assertEquals(12299, body.getParameters().get(1).getTag());
		assertEquals("12345.6", body.getParameters().get(1).getValue());
		// Ten bytes of b are not a whole frame, so decoding gives null and leaves the position at
		// the end of a; those bytes stay for the next read.
		assertNull(TCPCoder.instance.deSerialize(null, in));
		assertEquals(a.length, in.position());

		ByteBuffer rest = ByteBuffer.allocate(4096);
		rest.put(b).flip();
		assertTrue(TCPCoder.instance.deSerialize(null, rest).getBody() == null);
		// The heartbeat encodes to a single byte and decodes to the same shared instance that
		// getHeart returns.
		rest = ByteBuffer.wrap(frame(JalveRaMessage.getHeart()));
		assertEquals(1, rest.remaining());
		assertSame(JalveRaMessage.getHeart(), TCPCoder.instance.deSerialize(null, rest));

		login.setBody(new LoginRes());
		rest = ByteBuffer.wrap(frame(login));
		assertTrue(TCPCoder.instance.deSerialize(null, rest).getBody() instanceof LoginRes);
	}

	/** The value of tag in the TLVs the older BLE stack makes of a terminal's status reply. */
	private static String bleStatus(String reply, int tag) {
		List<TLV> l = new SRBleStatus(reply).tlvBody(1).getListTLVS();
		for (TLV t : l) {
			if (t.getTag() == tag) {
				return t.getValue();
			}
		}
		return null;
	}

	@Test
	public void bleStatusFlagsAreDigits() {
		// all four doors locked (2), left front window open (1)
		assertEquals(2, new SRBleStatus("1100,00000,2222,10000,00").doorLock());
		assertEquals("1", bleStatus("1100,00000,2222,10000,00", 12347));
	}

	@Test
	public void bleStatusPairWithOneSideInStateTwo() {
		assertEquals("2", bleStatus("1100,00000,2222,02000,00", 28675));
	}
}
