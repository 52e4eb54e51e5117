/*
 * Runs one non-blocking TCP connection on its own thread and reports each event to observers as a
 * StateObservable code. connect starts run, which opens the channel, registers it for connect
 * readiness and then loops over the selector, dispatching to handleConnect, handleRead or
 * handleWrite. send may be called from any thread: it queues data and wakes the selector, and the
 * loop thread does the writing. close stops the loop from outside. Every run ends with a state 2
 * notification.
 */
package com.quavitia.core.push;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SocketClient extends StateObservable implements Runnable {

    private boolean running = false;
    private InetSocketAddress address;
    private Selector selector;
    private SelectionKey selectionKey;
    /**
     * Outgoing buffers are written in order by the loop thread; the queue is concurrent because
     * send adds to it from other threads.
     */
    private final ConcurrentLinkedQueue<ByteBuffer> pending = new ConcurrentLinkedQueue<ByteBuffer>();

    public SocketClient(String host, int port) {
        address = new InetSocketAddress(host, port);
        try {
            selector = Selector.open();
        } catch (Exception e) {
            updateState(2, null);
            e.printStackTrace();
        }
    }

    /**
     * Ignored until run has registered the channel. A change of interest ops only takes effect at
     * the next select, so wakeup makes a blocked select return and pick up write interest.
     */
    public void send(byte[] data) {
        if (selectionKey != null) {
            pending.add(ByteBuffer.wrap(data));
            selectionKey.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
            selectionKey.selector().wakeup();
        }
    }

    @Override
    public void run() {
        try {
            SocketChannel client = SocketChannel.open();
            client.configureBlocking(false);
            client.connect(address);
            // The connection completes later in handleConnect; until then only connect readiness
            // is watched.
            selectionKey = client.register(selector, SelectionKey.OP_CONNECT);
            running = true;
            while (running) {
                if (selector.select() >= 1) {
                    Set<SelectionKey> keyset = selector.selectedKeys();
                    Iterator<SelectionKey> iterator = keyset.iterator();
                    while (iterator.hasNext()) {
                        SelectionKey key = iterator.next();
                        // Each key gets one event per pass, with connect before read before write,
                        // so a key that is both readable and writable is written on a later pass.
                        if (key.isConnectable()) {
                            handleConnect(key);
                        } else if (key.isValid() && key.isReadable()) {
                            handleRead(key);
                        } else if (key.isValid() && key.isWritable()) {
                            handleWrite(key);
                        }
                    }
                    // Selected keys stay in the set until removed; clearing the set stops them
                    // from being handled again on the next pass.
                    keyset.clear();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on normal exit, on any exception and after close, so observers always hear that
            // the connection ended.
            updateState(2, null);
        }
    }

    public void connect() {
        // Starts run on a new thread unless the loop is already running; the flag is set inside
        // run itself.
        if (!running) {
            new Thread(this).start();
        }
    }

    /**
     * Clearing running and closing the channel and selector ends the loop in run, whose finally
     * then reports state 2.
     */
    public void close() {
        running = false;
        try {
            if (selectionKey != null) {
                selectionKey.channel().close();
            }
            if (selector != null) {
                selector.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleConnect(SelectionKey key) {
        SocketChannel channel = (SocketChannel) key.channel();
        try {
            channel.finishConnect();
            // Once connected, only reads are watched until send asks for writes.
            key.interestOps(key.OP_READ);
            updateState(1, null);
        } catch (IOException e) {
            handleError(key);
            e.printStackTrace();
        }
    }

    private void handleRead(SelectionKey key) {
        SocketChannel channel = (SocketChannel) key.channel();
        // Each read takes up to 100 KB. The observer gets a new array sized to exactly the bytes
        // read, so its array() has no padding. Frame boundaries are not tracked here.
        ByteBuffer bytebuffer = ByteBuffer.allocate(100 * 1024);
        try {
            // A return of -1 means the peer closed the connection.
            if (channel.read(bytebuffer) == -1) {
                handleError(key);
            } else {
                int postion = bytebuffer.position();
                ((Buffer) bytebuffer).position(0);
                byte[] dst = new byte[postion];
                bytebuffer.get(dst, 0, postion);
                updateState(4, ByteBuffer.wrap(dst));
            }
        } catch (Exception e) {
            handleError(key);
            e.printStackTrace();
        }
    }

    private void handleWrite(SelectionKey key) {
        SocketChannel channel = (SocketChannel) key.channel();
        ByteBuffer bb = pending.peek();
        if (bb == null) {
            key.interestOps(SelectionKey.OP_READ);
        } else {
            try {
                channel.write(bb);
                // After a partial write, the buffer stays at the head of the queue and write
                // interest is left on, so the next pass continues from its position.
                if (bb.hasRemaining()) {
                    return;
                }
                pending.poll();
                // Observers receive the fully written buffer, whose array still holds the whole
                // message.
                updateState(3, bb);
            } catch (Exception e) {
                handleError(key);
                e.printStackTrace();
            }
            // Write interest is kept only while more buffers are waiting.
            key.interestOps(SelectionKey.OP_READ);
            if (!pending.isEmpty()) {
                key.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
            }
        }
    }

    /**
     * Observers hear of the drop before the key is cancelled and the channel closed.
     */
    private void handleError(SelectionKey key) {
        updateState(2, null);
        try {
            key.cancel();
            key.channel().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
