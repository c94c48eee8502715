/*
 * Runs the library's ImageLoader and HTTPManager against a small HTTP server on loopback and
 * checks image views and the files kept on disk. load asks ImageLoader to fill a new ImageView,
 * and shown polls the main looper until that view has a drawable. The Server thread holds
 * /held.png until letGo is released and counts the connections the client closed. tearDown
 * releases letGo before closing the socket, so a held connection thread is not left blocked.
 */
package wm.android.lybrary.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import start.AppHost;
import wm.android.lybrary.IDGenerator;

/**
 * The library's downloads as the app makes them: web images through ImageLoader, as the Twitter
 * timeline loads its avatars, and files through HTTPService, as the portal's screens load theirs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadsTest {

	/**
	 * Served for every path not ending in .png, so a kept file can be compared with it byte for
	 * byte.
	 */
	private static final String PAGE = "<html><body>Prijavite se na mrežu</body></html>";

	/**
	 * A new server for each test, listening from construction on a free port.
	 */
	private final Server server = new Server();

	@After
	public void tearDown() throws IOException {
		server.letGo.countDown();
		server.socket.close();
	}

	/** An image view of a timeline row, given its avatar as TwitterAdapter gives it. */
	private ImageView load(String url) {
		ImageView image = new ImageView(RuntimeEnvironment.getApplication());
		// The image arrives asynchronously, so callers wait for it with shown.
		ImageLoader.getInstance().loadImage(image, null, 0, url, 400, 400);
		return image;
	}

	/** Whether the image view shows its image within a few seconds. */
	private boolean shown(ImageView image) throws InterruptedException {
		// Up to 100 rounds of 50 ms, about five seconds. Each round idles the main looper so
		// results posted from download threads reach the view.
		for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return image.getDrawable() != null;
	}

	@Test
	public void webImageLoadsWhileACachedOneLoads() throws Exception {
		String cached = server.url("/cached.png");
		// saved by an earlier run of the app
		FileOutputStream earlier = new FileOutputStream(IDGenerator.getIDGenerator().createPathFile(cached));
		earlier.write(Server.PICTURE);
		earlier.close();
		ImageView slow = load(server.url("/held.png"));
		// asked opens once /held.png has been read, so the slow download is surely in progress
		// before the next loads are queued.
		assertTrue(server.asked.await(5, TimeUnit.SECONDS));
		ImageView web = load(server.url("/web.png"));
		// waits behind the slow download
		Thread.sleep(300);
		assertTrue(shown(load(cached)));
		// Releasing the held response lets the waiting downloads finish.
		server.letGo.countDown();
		assertTrue(shown(slow));
		assertTrue(shown(web));
	}

	@Test
	public void pageServedForAnImageIsKeptAsDownloaded() throws Exception {
		String login = server.url("/login.html");
		// The server answers this URL with a 200 HTML page. The test then checks that the body was
		// kept unchanged at the path IDGenerator gives for the URL.
		load(login);
		// the loads run in turn, so the page's has ended when the next image shows
		assertTrue(shown(load(server.url("/next.png"))));
		assertEquals(PAGE, new String(Files.readAllBytes(new File(IDGenerator.getIDGenerator().getPath(login)).toPath()), "UTF-8"));
	}

	@Test
	public void downloadsCloseTheirConnections() throws Exception {
		// Two downloads are made: the image through ImageLoader and the page through HTTPService.
		// closed reaching 2 means both clients closed their connections after reading, because the
		// server counts a connection only when its read reaches end of stream.
		assertTrue(shown(load(server.url("/avatar.png"))));
		HTTPListener listener = new HTTPListener() {
			public void publishProgress(int progress, long requestID) {
			}

			public void actionFinished(String path, long requestID) {
			}

			public void actionAborted(String error, long requestID) {
			}
		};
		HTTPManager.getHTTPManager().scheduleTask(
				new HTTPRequest(0, server.url("/page.html"), listener, HTTPRequest.TaskRequest.DOWNLOAD, HTTPRequest.QueueID.ANY_AVAILABLE));
		AppHost.settle();
		// Polls up to 60 times 50 ms, about three seconds, because closes are seen on the server's
		// own threads.
		for (int i = 0; i < 60 && server.closed.get() < 2; i++) {
			Thread.sleep(50);
		}
		assertEquals(2, server.closed.get());
	}

	/**
	 * A web server on loopback answering as HTTP/1.1 does, leaving each connection open for a next
	 * request: a picture for a path ending in .png and a Wi-Fi login page for any other; it answers
	 * /held.png only when let go. It counts the connections that the client closes.
	 */
	private static class Server extends Thread {
		/**
		 * A relative path, resolved against the working directory of the test run.
		 */
		static final byte[] PICTURE = read("stubs/data/twitter/picture.png");

		final ServerSocket socket;
		/**
		 * Each latch holds one count, so each opens once. Once letGo is open, later /held.png
		 * requests are no longer held.
		 */
		final CountDownLatch asked = new CountDownLatch(1);
		final CountDownLatch letGo = new CountDownLatch(1);
		final AtomicInteger closed = new AtomicInteger();

		Server() {
			try {
				// Port 0 picks a free port. The socket has a backlog of 50 and is bound to
				// loopback only.
				socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			// A daemon thread, so a blocked accept does not keep the JVM alive. Closing the socket
			// in tearDown ends accept with an IOException.
			setDaemon(true);
			start();
		}

		private static byte[] read(String path) {
			try {
				return Files.readAllBytes(new File(path).toPath());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		String url(String path) {
			return "http://127.0.0.1:" + socket.getLocalPort() + path;
		}

		@Override
		public void run() {
			try {
				while (true) {
					final Socket client = socket.accept();
					// Each connection gets its own thread, so a held /held.png does not stop other
					// requests from being answered.
					new Thread() {
						@Override
						public void run() {
							serve(client);
						}
					}.start();
				}
			} catch (IOException e) {
				// closed at the test's end
			}
		}

		private void serve(Socket client) {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
				// Takes the path from the request line; for example, GET /web.png HTTP/1.1 gives
				// /web.png. Header lines are then skipped up to the blank line. A request body is
				// never read.
				String path = in.readLine().split(" ")[1];
				for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
				}
				if (path.equals("/held.png")) {
					asked.countDown();
					// Blocks this connection's thread until the test or tearDown releases letGo.
					letGo.await();
				}
				byte[] body = path.endsWith(".png") ? PICTURE : PAGE.getBytes("UTF-8");
				OutputStream out = client.getOutputStream();
				// Content-Length with no Connection: close lets an HTTP/1.1 client keep the
				// connection for a next request.
				out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("ISO-8859-1"));
				out.write(body);
				out.flush();
				// After responding, the server waits on the client. End of stream means the client
				// closed the connection and is counted. Any other byte, such as a next request,
				// leaves the count alone. Either way the socket is then closed.
				if (in.read() == -1) {
					closed.incrementAndGet();
				}
				client.close();
			} catch (Exception e) {
				// the client went away
			}
		}
	}
}
