package com.meituan.android.time;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * A simplified SNTP client which returns the clock offset
 */
public class NtpClient {

  private long correctedTime;
  private long offset;
  private long elapsedAtResponse;
  private long roundTripDelay;

  /**
   * Send a request to the given NTP server to get the offset of the current time from the NTP time.
   * Note that this is a blocking network operation.
   *
   * @param host    the host name of the NTP server
   * @param timeout number of millisecond to wait for response
   * @return true if a response was received, false otherwise.
   */
  public boolean requestOffset(String host, int timeout) {

    DatagramSocket socket = null;
    try {
      // Create a UDP socket
      socket = new DatagramSocket();
      socket.setSoTimeout(timeout);
      InetAddress address = InetAddress.getByName(host);

      // Build a SNTP request
      byte[] data = new byte[48];
      DatagramPacket packet = new DatagramPacket(data, data.length, address, 123);
      // 0x1b sets leap indicator 0, version 3 and mode 3 (client) in the first header byte.
      data[0] = 0x1b;

      // Send the request
      long requestTime = System.currentTimeMillis();
      // The elapsed-time clock is not moved by wall-clock changes, so the response time is derived
      // from it instead of reading the wall clock again.
      long requestTicks = SystemClock.elapsedRealtime();
      writeTimestamp(data, 40, requestTime);
      socket.send(packet);

      // Get the response
      packet = new DatagramPacket(data, data.length);
      socket.receive(packet);
      long responseTicks = SystemClock.elapsedRealtime();
      long responseTime = requestTime + (responseTicks - requestTicks);
      long originateTime = readTimestamp(data, 24);
      long receiveTime = readTimestamp(data, 32);
      long transmitTime = readTimestamp(data, 40);
      // SNTP offset, the average of the two one-way differences. For example, originate 1000,
      // receive 1600, transmit 1610 and response 1020 give (600 + 590) / 2 = 595 ms.
      long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
      correctedTime = responseTime + clockOffset;
      elapsedAtResponse = responseTicks;
      // Round trip minus the time the server spent between receiving and transmitting.
      roundTripDelay = (responseTicks - requestTicks) - (transmitTime - receiveTime);
      offset = clockOffset;
    } catch (Exception e) {
      // Any failure, including a receive timeout, returns false and leaves the previous offset
      // untouched.
      return false;
    } finally {
      if (socket != null) {
        socket.close();
      }
    }
    return true;
  }

  public long getOffset(){
    return offset;
  }

  /**
   * Reads an unsigned 32 bit big endian number from the given offset in the buffer.
   */
  private long readUint32(byte[] buffer, int offset) {
    int b0 = buffer[offset];
    int b1 = buffer[offset + 1];
    int b2 = buffer[offset + 2];
    int b3 = buffer[offset + 3];

    // convert signed bytes to unsigned values
    if ((b0 & 0x80) == 0x80) {
      // Same as b & 0xff. For example, byte -1 becomes 255.
      b0 = (b0 & 0x7f) + 0x80;
    }
    if ((b1 & 0x80) == 0x80) {
      b1 = (b1 & 0x7f) + 0x80;
    }
    if ((b2 & 0x80) == 0x80) {
      b2 = (b2 & 0x7f) + 0x80;
    }
    if ((b3 & 0x80) == 0x80) {
      b3 = (b3 & 0x7f) + 0x80;
    }

    // b0 is widened to long first, so values above 127 don't turn negative when shifted into bit
    // 31.
    return (((long) b0) << 24) + (b1 << 16) + (b2 << 8) + b3;
  }

  /**
   * Reads the NTP time stamp at the given offset in the buffer and returns it as a system time
   * (milliseconds since January 1, 1970).
   */
  private long readTimestamp(byte[] buffer, int offset) {
    // 2208988800 is the number of seconds between the NTP epoch (1900) and the Unix epoch (1970).
    long seconds = readUint32(buffer, offset) - 2208988800L;
    long fraction = readUint32(buffer, offset + 4);
    // The fraction counts units of 1/2^32 s. For example, 0x80000000 gives 500 ms.
    return seconds * 1000L + (fraction * 1000L) / 0x100000000L;
  }

  /**
   * Writes system time milliseconds to the given offset of the buffer in NTP time format.
   */
  private void writeTimestamp(byte[] buffer, int offset, long currentTime) {
    long seconds = currentTime / 1000L;
    long milliseconds = currentTime - seconds * 1000L;
    seconds += 2208988800L;

    buffer[offset++] = (byte) (seconds >> 24);
    buffer[offset++] = (byte) (seconds >> 16);
    buffer[offset++] = (byte) (seconds >> 8);
    buffer[offset++] = (byte) (seconds >> 0);

    // For example, 250 ms becomes 0x40000000. Only the top three bytes are written.
    long fraction = milliseconds * 0x100000000L / 1000L;

    buffer[offset++] = (byte) (fraction >> 24);
    buffer[offset++] = (byte) (fraction >> 16);
    buffer[offset++] = (byte) (fraction >> 8);

    // Fill the last byte with a random value
    buffer[offset++] = (byte) (Math.random() * 255.0);
  }
}
