/*
 * Loads a text file or a mail body from storage on a background thread and cuts it into pages of
 * wrapped lines for a PagedCanvas. run() first reads the head of the file to find where the data
 * starts and how its bytes are decoded. It then loops: it waits until the canvas reports loading,
 * and under a static lock it reads a window of bytes, decodes one page-sized chunk at a time,
 * trims it to the canvas's lines per page and records it as a TextPage (start, byte length, lines)
 * in the shared segments Vector, stopping after three pages. In fastMode, pages run forward from
 * the end of the last page; otherwise, offsets step back chunkSize bytes from a known page start.
 * The canvas reads results through getSegments, getOffset and isFinished, and reset() clears the
 * path, which ends the thread at its next wait.
 */
package unnamed;

import com.synolor.main.MIDApp;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * run() reads encoding once, in its header phase, and reads font each time it wraps text, so
 * setEncoding must come before the thread starts and setFont before the first page is built.
 */
public final class PageLoader implements Runnable {
	/** 首屏在信息头之后可用的行数 */
	private int pendingLines = 0;
	/** 是否是第一次进入*/
	private boolean first = true;
	/** 列表类型，0 为 TXT 文件 */
	private byte listType = 0;

	/** 编码类型 */
	private String encoding = "txt";

	/** 并发代码锁 */
	private static Object obj = null;

	/** 是否需要在显示Segments的参数上重处理 */
	private boolean pendingSplit = false;

	/** 文件偏移（相对有效数据） */
	private int offset = 0;

	/** 文件长度（字符串形式） */
	private String size = "";

	/** 文件句柄 */
	private FileTool store;

	/** 用于存储文本分页信息（String 代表文本信息，TextPage代表该页的首地址及页长） */
	private Vector segments = new Vector();

	/** 当前页文本信息 */
	private String currentText = "";

	/** 可用内存 */
	private int memorySize = Integer.parseInt(Long.toString(MemoryStats
			.getMemoryUsage()[1]));

	/** 每次读取的长度（以字节计） */
	private int chunkSize = 0;

	/** 数据编码：0 为 unicode，其余为 utf8 */
	private int base = -1;
	private static int NON = 0;
	/**
	 * Given to base when the three-byte UTF-8 header is found; any base other than 0 sends
	 * decoding through the UTF-8 branch of the page loop.
	 */
	private static int COD_UTF8 = 1;

	/** 默认的chunkSize */
	private int maxChunkSize = 0;

	/** 文件路径 */
	private String path = "";

	/** 用于构造某个TextPage段 */
	private TextPage segment = null;

	/** 数据区起始偏移（以字节计） */
	private int dataStart = 0;

	/** 是否本次装载已结束 */
	private boolean finished = false;

	/** 文件页面类 */
	private PagedCanvas pagedCanvas = null;

	/** 顺序（快速）载入模式 */
	public static boolean fastMode = true;

	/** 当前短信邮件的索引表路径 */
	private String indexPath;

	/** 当前账号 */
	private Account account = null;

	/** 字体，用于按宽度换行 */
	private Font font;

	/**
	 * 构造函数
	 * 
	 * @param path
	 *            文件路径
	 * @param pagedContainer
	 *            文件页面类
	 * @param category
	 *            列表类型
	 * @param account
	 *            当前账号
	 * @param index
	 *            索引表路径
	 */
	public PageLoader(String path, PagedCanvas pagedContainer, byte category,
			Account account, String index) {
		this.path = path;
		this.listType = category;
		// Only the test uses trim(), so surrounding spaces are kept; for example "mail/a.txt" is
		// stored as "/mail/a.txt".
		if (!this.path.trim().startsWith("/"))
			this.path = "/" + this.path;
		this.pagedCanvas = pagedContainer;
		this.account = account;
		this.indexPath = index;
		// The lock is static: the first constructor creates it and later loaders reuse it, so
		// loading passes of different PageLoader instances run one at a time.
		if (obj == null)
			obj = new Object();
	}

	/**
	 * Runs in two phases: a one-time header read that sets size, base and dataStart, then an
	 * endless loop in which each pass the canvas triggers fills segments and sets finished, until
	 * the path is cleared or an error return ends the thread.
	 */
	public final void run() {
		// 取默认的chunkSize
		chunkSize = pagedCanvas.getChunkSize();
		// chunkSize shrinks per page to the bytes actually used, and maxChunkSize restores it
		// before each page is cut.
		maxChunkSize = pagedCanvas.getChunkSize();

		// 声明文件操作工具类
		store = new FileTool();
		boolean opened = store.open(path, 1);

		// 取数据起始点
		int pos = 0;

		if (opened) {
			// 取文件长度（以字节计）
			long fileSize = store.getFileSize();
			size = Long.toString(fileSize);
			// An empty file ends the thread with error code 6 before any data is read.
			if (fileSize <= 0L) {
				store.close();
				store = null;
				// 获取文件失败
				pagedCanvas.setErrorCode((byte) 6);
				finished = true;
				pagedCanvas.setBusy(false);
				return;
			}
			// 获取可用内存，若不足指定长度则退出载入
			int firstReadLen = (fileSize > 4 * chunkSize) ? 4 * chunkSize
					: (int) fileSize;
			if (firstReadLen > memorySize) {
				// 重新获取可用内存，若不够则退出
				MailUtils.sleep(50);
				memorySize = Integer.parseInt(Long
						.toString((MemoryStats.getMemoryUsage()[1])));
				if (firstReadLen > memorySize) {
					store.close();
					store = null;
					pagedCanvas.setErrorCode((byte) 3);
					finished = true;
					pagedCanvas.setBusy(false);
					return;
				}
			}

			// This header buffer is kept in b and serves as the page source on the first pass when
			// the list is at the top, where pos starts at dataStart without a fresh read.
			byte[] b = store.readRange(0, 4 * chunkSize);

			// 关闭文件
			store.close();
			store = null;

			// 通过文件头及目标编码确定数据区域的起始点
			if (listType == 0) {
				// With these two encodings a byte-order header is required and anything else ends
				// the thread with error code 1; with "txt" a missing header leaves base at -1 and
				// dataStart at 0, so the text is decoded as UTF-8 from byte 0.
				if (encoding.trim().equalsIgnoreCase("notconvert")
						|| encoding.trim().equalsIgnoreCase("original")) {
					if ((b[0] == (byte) 0xFF) && (b[1] == (byte) 0xFE)) {
						base = 0;
						dataStart = 2;
					} else if (b[0] == (byte) 0xEF && b[1] == (byte) 0xBB
							&& b[2] == (byte) 0xBF) {
						base = COD_UTF8;
						dataStart = 3;
					} else {
						// 不是有效对应文件
						pagedCanvas.setErrorCode((byte) 1);
						finished = true;
						pagedCanvas.setBusy(false);
						return;
					}
				} else if (encoding.trim().equalsIgnoreCase("txt")) {
					if ((b[0] == (byte) 0xFF) && (b[1] == (byte) 0xFE)) {
						base = 0;
						dataStart = 2;
					} else if (b[0] == (byte) 0xEF && b[1] == (byte) 0xBB
							&& b[2] == (byte) 0xBF) {
						base = COD_UTF8;
						dataStart = 3;
					} else
						dataStart = 0;
				}
			} else {
				// 若为邮件，获取数据头读写指针
				dataStart = MailCodec.readFolderAt(account, b, 0);
				pagedCanvas.setOffset(dataStart);

				// 取索引表
				if (account != null && account.hasAttachment()) {
					FileTool fileTool = new FileTool();
					if (fileTool.open(indexPath, 1)) {
						byte[] data = fileTool.readAll();
						fileTool.close();
						// The attachment index is read only when the account reports attachments
						// and the index file opens; its items are stored on the account for
						// buildInfoLines to list.
						account.setItems(MailCodec
								.readDirectoryItems(data));
					} else {
						fileTool.close();
					}
					indexPath = null;
				}
				base = 0;
				dataStart++;

				// 若当前邮件正文不存在，则无需再进行数据载入
				if (account == null || account.getPayload() == null) {
					if (account != null) {
						buildInfoLines();
					} else {
						// 获取文件失败
						pagedCanvas.setErrorCode((byte) 2);
					}
					finished = true;
					pagedCanvas.setBusy(false);
					return;
				}
			}

			// 读字符
			while (true) {
				// The thread leaves this loop through the error returns or once reset() has
				// cleared the path. Each pass waits, polling every 40 ms, until the canvas
				// reports ready.
				if (path == null) {
					return;
				} else if (!pagedCanvas.isLoading()) {
					MailUtils.sleep(40);
				} else {
					// 这里一定要加同步锁
					synchronized (obj) {
						// 外层捕获异常处理过程中再次出现的异常
						try {
							try {
								// Each pass starts from an empty currentText; the flags below
								// decide whether the file is reread, whether loading is skipped,
								// and whether more data is prefetched or reread when lines run
								// short.
								currentText = "";
								/** 本次已生成的页数 */
								int pageCount = 0;
								/** 无需再取内容 */
								boolean skip = false;
								/** 需重新由文件读取数据 */
								boolean readFile = true;
								/** 列表至底，需预读后段数据 */
								boolean prefetch = false;
								/** 行数不足，需加大读取量 */
								boolean tooFewLines = false;
								if (pagedCanvas != null) {
									// At the list top the info block is built first and an empty
									// String is put in segments as a placeholder for that page, so
									// pageCount starts at 1 and only two text pages follow from
									// dataStart.
									if (pagedCanvas.isListTop()) {
										buildInfoLines();
										pos = dataStart;
										segments.addElement(currentText);
										pageCount = 1;
										readFile = false;
									} else if (pagedCanvas.hasMoreData()) {
										pos = 0;
										readFile = true;
										prefetch = true;
									} else {
										pos = 0;
										readFile = true;
									}
								}

								// When wrapping by font width, the canvas's chunk size is fetched
								// again and b is reread from byte 0 with it.
								if (AppResources.measureByFont) {
									MailUtils.sleep(20);
									chunkSize = pagedCanvas.getChunkSize();
									maxChunkSize = pagedCanvas.getChunkSize();
									store = new FileTool();
									store.open(path, 1);
									b = store.readRange(0, 4 * chunkSize);
									store.close();
									store = null;
								}

								/** 上页首地址 */
								int start = 0;
								// Earlier pages may have shrunk chunkSize, so every pass restarts
								// from the full size.
								chunkSize = maxChunkSize;
								// This block fixes start and offset: backward loading steps back
								// from a known page start, while forward loading continues from
								// the end of the last recorded page.
								locate: {
									if (!fastMode) {
										// A String at index 0 is the info-page placeholder; unless
										// a split is pending, the pass is skipped, or it switches
										// to forward loading from dataStart when hasMoreData is
										// set.
										if (segments.elementAt(0) instanceof String) {
											if (!pendingSplit) {
												skip = true;
												if (pagedCanvas.hasMoreData()) {
													// 转为顺序载入，从头部重新读取
													pageCount = 1;
													fastMode = true;
													pagedCanvas.setFocusable(true);
													skip = false;
													readFile = false;
													pos = dataStart;
													offset = 0;
													segments.removeAllElements();
													segments.addElement(currentText);
													MailUtils.sleep(10);
													chunkSize = pagedCanvas.getChunkSize();
													maxChunkSize = pagedCanvas.getChunkSize();
													store = new FileTool();
													store.open(path, 1);
													b = store.readRange(0, 4 * chunkSize);
													store.close();
													store = null;
												}
												break locate;
											}
										}
										// With fewer than three entries there is not enough to
										// step back from, so loading switches to forward mode:
										// segments restart with the placeholder and the header
										// window is reread.
										if (segments.size() < 3
												&& pagedCanvas.hasMoreData()) {
											// 转为顺序载入，从头部重新读取
											pageCount = 1;
											fastMode = true;
											pagedCanvas.setFocusable(true);
											skip = false;
											readFile = false;
											pos = dataStart;
											offset = 0;
											segments.removeAllElements();
											segments.addElement(currentText);
											MailUtils.sleep(10);
											chunkSize = pagedCanvas.getChunkSize();
											maxChunkSize = pagedCanvas.getChunkSize();
											store = new FileTool();
											store.open(path, 1);
											b = store.readRange(0, 4 * chunkSize);
											store.close();
											store = null;
										} else {
											if (pendingSplit) {
												// 寻找前段数据的位置
												start = ((TextPage) segments
														.elementAt(1)).getStart();
											} else if (!pagedCanvas.hasMoreData()) {
												// 获取当前页首地址
												start = ((TextPage) segments
														.elementAt(0)).getStart();
											} else if (pagedCanvas.hasMoreData()
													&& !pagedCanvas.isListTop()) {
												// 直接由回读堆栈中获取
												start = pagedCanvas.getPageCount();
												// 清空所有分页首地址
												segments.removeAllElements();
											}

											// For example start 3000 with chunkSize 1024 gives
											// offset 1976, while start 500 gives offset 0 and
											// chunkSize 500, so the read ends exactly at the known
											// page start; start 0 or less gives -1 unless offset
											// is already -2, and the read later clamps it to 0.
											if (start <= 0) {
												offset = (offset == -2) ? offset
														: (start - chunkSize < 0) ? -1
																: start - chunkSize;
											} else {
												// 减去chunkSize值以确定新地址（设新偏移量不小于0）；
												// 同时确定向屏幕转入数据时数据块的大小
												offset = (start - chunkSize < 0) ? 0
														: start - chunkSize;
												chunkSize = (start - chunkSize < 0) ? start
														: chunkSize;
											}

											// 当发生越界时，显示当前页内容为空
											if ((start - chunkSize < 0) && start <= 0
													&& (!pagedCanvas.hasMoreData())) {
												buildSegments(segments, "", segment);
												skip = true;
											} else if ((start - chunkSize < 0)
													&& start <= 0
													&& pagedCanvas.hasMoreData()
													&& (!pagedCanvas.isListTop())) {
												segments.addElement(currentText);
											}
										}
									} else if (!pagedCanvas.isListTop()) {
										// 当前页已存在，直接取上页末地址
										int length;
										// A trailing String entry is a placeholder, so the last
										// real page is the one before it.
										if (segments.elementAt(segments.size() - 1) instanceof String) {
											start = ((TextPage) segments
													.elementAt(segments.size() - 2))
													.getStart();
											length = ((TextPage) segments
													.elementAt(segments.size() - 2))
													.getLength();
										} else {
											start = ((TextPage) segments
													.elementAt(segments.size() - 1))
													.getStart();
											length = ((TextPage) segments
													.elementAt(segments.size() - 1))
													.getLength();
										}
										// For example a last page starting at 2048 with length 900
										// puts the next read at offset 2948.
										offset = start + length;
									}
								}

								// A skipped pass still marks the load finished and frees the
								// canvas, then returns to waiting.
								if (skip) {
									finished = true;
									pagedCanvas.setBusy(false);
									continue;
								}

								if (readFile) {
									MailUtils.sleep(40);
									store = new FileTool();
									boolean open = store.open(path, 1);
									if (!open) {
										// 获取文件失败
										store.close();
										store = null;
										pagedCanvas.setErrorCode((byte) 7);
										finished = true;
										pagedCanvas.setBusy(false);
										currentText = "";
										reset();
										return;
									}
									offset = offset < 0 ? 0 : offset;
									if (fastMode) {
										// Reads are clipped at the end of the file: with fileSize
										// 5000, dataStart 2, offset 4000 and chunkSize 1024,
										// readLen drops from 2048 to 998.
										int readLen = 2 * chunkSize;
										if ((offset + dataStart + readLen) > fileSize) {
											readLen = Integer.parseInt(Long
													.toString(fileSize
															- (offset + dataStart)));
										}
										b = store.readRange(offset + dataStart,
												readLen);
									} else {
										int readLen = chunkSize;
										if (pagedCanvas.hasMoreData()
												&& !pagedCanvas.isListTop()) {
											// Here the buffer stops at the page start found above,
											// so the decoded text ends where the following page
											// begins.
											readLen = start - offset;
										}
										// 超出文件size则取到文件尾
										if ((offset + dataStart + readLen) > fileSize) {
											readLen = Integer.parseInt(Long
													.toString(fileSize
															- (offset + dataStart)));
										}
										b = store.readRange(offset + dataStart,
												readLen);
									}
									// 关闭文件
									store.close();
									store = null;

									// A null read ends the thread with error code 2 and clears all
									// paging state through reset().
									if (b == null) {
										// 文件内容为空
										pagedCanvas.setErrorCode((byte) 2);
										finished = true;
										pagedCanvas.setBusy(false);
										currentText = "";
										reset();
										return;
									}
								}

								// Each iteration cuts one page from b at pos; the loop ends after
								// three pages, at end of file, or once buildSegments has merged a
								// page.
								while (true) {
									MailUtils.sleep(40);
									// 新建页文本信息实体
									segment = new TextPage();
									chunkSize = maxChunkSize;
									// Page starts are relative to dataStart, as is offset.
									segment.setStart(offset);

									currentText = "";
									// 读16位unicode文件
									if (base == 0) {
										// When the rest of the buffer is shorter than a chunk, all
										// of it is decoded and chunkSize becomes the bytes left.
										if (pos + chunkSize >= b.length) {
											// 若剩余字节不够，则按实际剩余量
											currentText = TextCodec
													.decodeUtf16LeRange(b, pos, b.length
															- pos);
											chunkSize = b.length - pos;
										} else {
											// Backward loading near the start reads only up to
											// start; otherwise an odd end is cut by one byte so
											// UTF-16 units stay whole, for example pos 0 with
											// chunkSize 1023 decodes 1022 bytes.
											if (!fastMode && start - chunkSize < 0) {
												chunkSize = start;
											} else if (((pos + chunkSize) % 2) != 0) {
												// 去除未完整的末位字节
												chunkSize--;
											}
											currentText = TextCodec
													.decodeUtf16LeRange(b, pos, chunkSize);
										}

										String[] lines;
										if (AppResources.measureByFont) {
											lines = MailUtils.wrapTextByWidth(font,
													currentText);
										} else {
											lines = MailUtils.wrapByLength(currentText);
										}

										// 判断行数
										int sub = 0;
										int max = pagedCanvas.getLinesPerPage();
										// On the first mail page only the lines left beside the
										// info block (pendingLines) are filled, and only once.
										if (first && pagedCanvas.isListTop()
												&& listType == 1) {
											max = pendingLines;
											first = false;
										}
										// Too many lines: forward mode keeps the leading max
										// lines, backward mode passes an offset so the trailing
										// lines are kept (30 lines with max 12 and an empty last
										// line give sub 17); the page length is then the
										// re-encoded byte count of the kept text, and backward
										// mode moves the page start back by that many bytes from
										// start.
										if (lines.length > max) {
											if (!fastMode) {
												if (lines[lines.length - 1]
														.equals("")) {
													sub = lines.length
															- max - 1;
												} else {
													sub = lines.length - max;
												}
											}
											currentText = MailUtils.joinLines(lines,
													sub, max);
											chunkSize = TextCodec.encodeUtf16Le(
													currentText
															.toCharArray()).length;
											if (!fastMode) {
												offset = start - chunkSize;
												segment.setStart(offset);
											}
										} else if (!fastMode
												&& lines.length < max && listType == 0) {
											// 当行不够时，加大读取量再次读取
											tooFewLines = true;
										}
									}
									// 读utf8文件
									else {
										// The backward offset came from byte arithmetic and may
										// fall inside a multibyte character, so the lead and
										// continuation bit patterns of b[pos] and its neighbours
										// move pos by -1, +1 or +2.
										if (!fastMode && offset != 0) {
											// 对齐到完整的utf8字符
											if ((b[pos] & 0x80) == 0x80
													&& pos > 0
													&& (((b[pos - 1] & 0xC0) == 0xC0) || (pos > 0
															&& pos > 0 && (((b[pos - 1] & 0xE0) == 0xE0)))))
												pos -= 1;
											else if (b[pos] != '\n'
													&& !((b[pos] & 0x80) == 0x80
															&& pos > 0 && ((b[pos - 1] & 0xC0) == 0x80))) {
												if ((b[pos] & 0x80) == 0x80
														&& (b[pos + 1] & 0xC0) == 0x80
														&& ((b[pos + 2] & 0xC0) == 0xC0 || ((b[pos + 2] & 0xE0) == 0xE0)))
													pos += 2;
												else if ((b[pos] & 0x80) == 0x80
														&& ((b[pos + 1] & 0xC0) == 0xC0 || ((b[pos + 1] & 0xE0) == 0xE0)))
													pos += 1;
											} else {
												pos += 1;
											}
										}
										if (pos + chunkSize >= b.length) {
											// 采用utf8标准，去除乱码后进行解码
											currentText = TextCodec
													.decodeUtf8Filtered(b, pos, b.length - pos);
											chunkSize = b.length - pos;
										} else {
											// utf8的单个字符可能是2或3个字节
											// 读取时需判断末尾数据是否完整
											if (!fastMode
													&& (start - chunkSize < 0)) {
												chunkSize = start;
											} else {
												// A trailing byte 13 extends the chunk by one byte,
												// a trailing lead byte is dropped, and a trailing
												// continuation byte followed by another continuation
												// byte extends the chunk by one.
												if (((b[pos + chunkSize - 1]) & 0xFF) == 13) {
													chunkSize++;
												} else if (((b[pos + chunkSize - 1] & 0xC0) == 0xC0)
														|| ((b[pos + chunkSize - 1] & 0xE0) == 0xE0))
													chunkSize--;
												else if ((b[pos + chunkSize - 1] & 0x80) == 0x80
														&& (b[pos + chunkSize] & 0xC0) == 0x80)
													chunkSize++;
											}
											currentText = TextCodec
													.decodeUtf8Filtered(b, pos, chunkSize);
										}
										String[] lines;
										if (AppResources.measureByFont) {
											lines = MailUtils.wrapTextByWidth(font,
													currentText);
										} else {
											lines = MailUtils.wrapByLength(currentText);
										}

										int sub = 0;
										int max = pagedCanvas.getLinesPerPage();

										// Same page trimming as the UTF-16 branch but measured in
										// UTF-8 bytes, and without the first-page pendingLines
										// limit.
										if (lines.length > max) {
											if (!fastMode) {
												if (lines[lines.length - 1]
														.equals("")) {
													sub = lines.length
															- max - 1;
												} else {
													sub = lines.length - max;
												}
											}
											currentText = MailUtils.joinLines(lines,
													sub, max);

											chunkSize = TextCodec
													.encodeUtf8(currentText
															.toCharArray()).length;
											if (!fastMode) {
												offset = start - chunkSize;
												segment.setStart(offset);
											}
										} else if (!fastMode
												&& lines.length < max && listType == 0) {
											// 当行不够时，加大读取量再次读取
											tooFewLines = true;
										}
									}

									// Lines ran short: loading turns to forward mode, reads up to
									// sixteen chunks from offset, restarts pos at 0 and clears
									// segments, so the next iterations build pages forward.
									if (tooFewLines) {
										readFile = false;
										tooFewLines = false;
										fastMode = true;
										MailUtils.sleep(30);
										int readLen = 16 * chunkSize;
										if ((offset + dataStart + readLen) > fileSize) {
											readLen = Integer.parseInt(Long
													.toString(fileSize
															- (offset + dataStart)));
										}
										store = new FileTool();
										store.open(path, 1);
										b = store.readRange(offset + dataStart,
												readLen);
										store.close();
										store = null;
										pos = 0;
										segments.removeAllElements();
									} else {
										segment.setLength(chunkSize);

										// Grouped as (readFile && !hasMoreData) || pendingSplit:
										// the page is merged with the existing entries by
										// buildSegments, offset moves past it and the pass ends.
										if (readFile && !pagedCanvas.hasMoreData()
												|| pendingSplit) {
											// 生成分页文本段信息
											buildSegments(segments, currentText,
													segment);
											offset += chunkSize;
											break;
										}
										String[] lines;
										if (AppResources.measureByFont) {
											lines = MailUtils.wrapTextByWidth(font,
													currentText);
										} else {
											lines = MailUtils.wrapByLength(currentText);
										}
										// Otherwise the page is appended, and offset and pos both
										// advance by its byte length so the next page starts right
										// after it.
										segment.setLines(lines);
										// 加入组
										segments.addElement(segment);
										offset += chunkSize;
										pos += chunkSize;
										pageCount++;
									}

									// At end of file with fewer than three entries, flagged data
									// and a first page past byte 0, offset goes back to that first
									// page's start, an empty placeholder is inserted at index 0
									// and pendingSplit makes the next pass fill in from there.
									if ((offset + dataStart >= fileSize)) {
										if (segments.size() < 3
												&& pagedCanvas.hasMoreData()
												&& !(segments.elementAt(0) instanceof String)
												&& ((TextPage) segments.elementAt(0))
														.getStart() > 0) {
											// 当尾字符要从头提取时，要先提交前一段数据回屏
											pendingSplit = true;
											offset = ((TextPage) segments.elementAt(0))
													.getStart();
											// 在首位置插入空书写项
											segments.insertElementAt("", 0);
											break;
										}
										// 若是前一次的记录则可直接删除。
										if (segments.size() <= 3
												&& segments.elementAt(0) instanceof String) {
											segments.removeElementAt(0);
											break;
										}
									}
									// 已取完整的3个页
									if (pageCount > 2) {
										break;
									}

									// 列表至底时，预读后段数据
									if (prefetch && (!fastMode) && (!pendingSplit)) {
										fastMode = true;
										MailUtils.sleep(30);
										int readLen = 3 * chunkSize;
										if ((offset + dataStart + readLen) > fileSize) {
											readLen = Integer.parseInt(Long
													.toString(fileSize
															- (offset + dataStart)));
										}
										store = new FileTool();
										store.open(path, 1);
										b = store.readRange(offset + dataStart,
												readLen);
										// 关闭文件
										store.close();
										store = null;
										pos = 0;
									}
								}

							} catch (RuntimeException er) {
								// 数据越界
								if (store != null) {
									store.close();
									store = null;
								}
								pagedCanvas.setErrorCode((byte) 5);
								finished = true;
								currentText = "";
								pagedCanvas.setBusy(false);
								segments.removeAllElements();
								return;
							} catch (Exception er) {
								if (store != null) {
									store.close();
									store = null;
								}
								pagedCanvas.setErrorCode((byte) 2);
								finished = true;
								pagedCanvas.setBusy(false);
								currentText = "";
								segments.removeAllElements();
								return;
							}
						} catch (Exception er) {
							if (store != null) {
								store.close();
								store = null;
							}
							pagedCanvas.setErrorCode((byte) 2);
							finished = true;
							pagedCanvas.setBusy(false);
							currentText = "";
							segments.removeAllElements();
							return;
						}

						// A completed pass marks the load finished and frees the canvas; the loop
						// then waits for the next loading request.
						finished = true;
						pagedCanvas.setBusy(false);
					}
				}
			}
		} else {
			// A file that cannot be opened ends the thread with error code 7.
			pagedCanvas.setErrorCode((byte) 7);
			finished = true;
			pagedCanvas.setBusy(false);
		}
		store.close();
		store = null;
	}

	/**
	 * Builds a new list from the page window in art and replaces segments with it. Forward mode
	 * keeps entries 1 and 2 and appends the new page, unless str is empty, in which case segments
	 * is returned unchanged. Backward mode puts the new page (or "" when blank) first and follows
	 * it with entries 0 and 1, or with entries 1 and 2 when a split is pending, which also clears
	 * pendingSplit. art must hold enough entries for these indexes; otherwise the exception
	 * reaches run's handler for code 5.
	 */
	private Vector buildSegments(Vector art, String str, TextPage segment2) {
		Vector vector = new Vector(3);
		vector.removeAllElements();

		TextPage seg = new TextPage();
		if (fastMode) {
			for (int i = 1; i <= 2; i++) {
				if (art.elementAt(i) instanceof String)
					vector.addElement(art.elementAt(i).toString());
				else
					vector.addElement(art.elementAt(i));
			}
			if (str.equals("")) {
				return segments;
			}
			String[] lines;
			if (AppResources.measureByFont) {
				lines = MailUtils.wrapTextByWidth(font, str);
			} else {
				lines = MailUtils.wrapByLength(str);
			}
			segment2.setLines(lines);
			vector.addElement(segment2);
		} else {// 从第一屏开始
			if (str.trim().equals("")) {
				vector.addElement("");
			} else {
				seg.setLength(segment2.getLength());
				seg.setStart(segment2.getStart());
				String[] lines;
				if (AppResources.measureByFont) {
					lines = MailUtils.wrapTextByWidth(font, str);
				} else {
					lines = MailUtils.wrapByLength(str);
				}
				seg.setLines(lines);
				vector.addElement(seg);
			}
			if (!pendingSplit) {
				for (int i = 0; i <= 1; i++) {
					if (art.elementAt(i) instanceof String)
						vector.addElement(art.elementAt(i).toString());
					else
						vector.addElement(art.elementAt(i));
				}
			} else {
				for (int i = 1; i <= 2; i++) {
					vector.addElement(art.elementAt(i));
				}
				pendingSplit = false;
			}
		}
		segments.removeAllElements();
		segments = vector;
		for (int i = 0; i < vector.size(); i++) {
			vector.elementAt(i);
		}
		return segments;
	}

	/**
	 * Set after each pass and on every error exit in run; the canvas can poll it to see that
	 * segments are ready.
	 */
	public final boolean isFinished() {
		return finished;
	}

	/**
	 * 仅清除结束标记，参数不被使用
	 */
	public final void setFinished(boolean finished) {
		this.finished = false;
	}

	/**
	 * @return size
	 */
	public final String getSizeText() {
		// The file length in bytes as a decimal string, set once in run's header phase; empty
		// before then.
		return size;
	}

	/**
	 * @return segments
	 */
	public final Vector getSegments() {
		return segments;
	}

	/**
	 * @return offset
	 */
	public final int getOffset() {
		// Relative to dataStart; after a forward pass it points just past the last page built.
		return offset;
	}

	/**
	 * @param offset
	 *            要设置的 offset。
	 */
	public final void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * @return dataStart
	 */
	public final int getDataStart() {
		return dataStart;
	}

	/**
	 * 清空分页信息并关闭文件; the cleared path ends the loading thread.
	 */
	public final void reset() {
		segments.removeAllElements();
		segments.trimToSize();
		offset = 0;
		dataStart = 0;
		finished = false;
		if (store != null) {
			store.close();
			store = null;
		}
		segment = null;
		path = null;
	}

	/**
	 * @param segments
	 *            要设置的 segments。
	 */
	public final void setSegments(Vector segments) {
		this.segments = segments;
	}

	public final boolean isPendingSplit() {
		return pendingSplit;
	}

	/**
	 * 将数据构造成Info
	 */
	private String[] buildInfoLines() {
		String[] lines = null;
		if (account != null) {
			try {
				String dataInfo = "";

				String s1 = account.getFromAddress();
				String s2 = account.getToAddress();
				String s3 = account.getCcAddress();
				String s4 = account.getBccAddress();
				// While the current account is not busy, all four address lists are shown with
				// brackets kept; otherwise only From (box type 1) or To (box type 3 or category 2)
				// is shown, joined without brackets.
				if (!MIDApp.currentAccount.isBusy()) {
					if (s1 != null && !s1.equals("")) {
						s1 = MailUtils.joinAddressesKeepBrackets(MailUtils
								.splitAddresses(s1));
						dataInfo += AppResources.fromLabel + "： " + s1 + "\n";
					}
					if (s2 != null && !s2.equals("")) {
						s2 = MailUtils.joinAddressesKeepBrackets(MailUtils
								.splitAddresses(s2));
						dataInfo += AppResources.toLabel + "： " + s2 + "\n";
					}
					if (s3 != null && !s3.equals("")) {
						s3 = MailUtils.joinAddressesKeepBrackets(MailUtils
								.splitAddresses(s3));
						dataInfo += AppResources.ccLabel + "： " + s3 + "\n";
					}
					if (s4 != null && !s4.equals("")) {
						s4 = MailUtils.joinAddressesKeepBrackets(MailUtils
								.splitAddresses(s4));
						dataInfo += AppResources.bccLabel + "： " + s4 + "\n";
					}
				}
				// 其它
				else if (account.getBoxType() == 1
						&& (s1 != null && !s1.equals(""))) {
					s1 = MailUtils.joinAddresses(MailUtils
							.splitAddresses(s1));
					dataInfo += AppResources.fromLabel + "： " + s1 + "\n";
				} else if ((account.getBoxType() == 3 || account
						.getCategory() == 2)
						&& (s2 != null && !s2.equals(""))) {
					s2 = MailUtils.joinAddresses(MailUtils
							.splitAddresses(s2));
					dataInfo += AppResources.toLabel + "： " + s2 + "\n";
				}

				// 格式化时间
				String dateText = account.getDateText();
				// A date made only of digits is parsed as a long and formatted; any other text is
				// shown as it is.
				if (dateText != null && !dateText.equals("")
						&& MailUtils.isDigits(dateText)) {
					dateText = MailUtils.formatDate(Long.parseLong(dateText),
							(byte) 0, false);
				}
				dataInfo += AppResources.dateLabel + "： " + dateText + "\n";

				dataInfo += AppResources.statusLabel + "： "
						+ account.getStatusText() + "\n";

				if (account.hasAttachment()) {
					MailAccount[] items = account.getAccounts();
					if (items != null && items.length > 0) {
						// In group view with several items only the count and the summed getPort
						// values are shown, with -1 counted as 0; for example 2, -1 and 5 give 7.
						if (MIDApp.currentAccount.isGroupView() && items.length > 1) {
							// 仅显示附件个数及总大小
							int kb = 0;
							int count = items.length;
							for (int i = 0; i < items.length; i++) {
								kb += (items[i].getPort() == -1 ? 0 : items[i].getPort());
							}
							dataInfo += AppResources.attachmentLabel + "： "
									+ count + AppResources.itemsSuffix + MailUtils.formatSizeKB(kb) + "\n";
						} else {
							dataInfo += AppResources.attachmentLabel + "：\n";
							StringBuffer sb = new StringBuffer();
							for (int i = 0; i < items.length; i++) {
								// 附件名
								sb.append((!items[i].getUser().equals("") ? items[i].getUser() : AppResources.unnamedLabel));
								// 附件大小
								sb.append((items[i].getPort() <= 0 ? " " : MailUtils
										.formatSizeWithUnit((long) items[i].getPort())));
								sb.append("\n");
							}
							dataInfo += sb.toString();
						}
					}
					// For mail pages with more than one item, the command offered depends on
					// whether group view is on.
					if (pagedCanvas instanceof MailPageCanvas && items != null && items.length > 1) {
						if (account.hasAttachment()) {
							if (MIDApp.currentAccount.isGroupView())
								((MailPageCanvas) pagedCanvas)
										.addCommand(AppResources.cmdShowAll);
							else
								((MailPageCanvas) pagedCanvas)
										.addCommand(AppResources.cmdShowOne);
						}
					}
				}
				if (AppResources.measureByFont) {
					lines = MailUtils.wrapTextByWidth(font, dataInfo);
				} else {
					lines = MailUtils.wrapByLength(dataInfo);
				}
				// 计算剩余行数
				int rem = lines.length % pagedCanvas.getLinesPerPage();
				// 若余数大于0，则证明不足，跟后一屏
				if (rem > 0) {
					rem = pagedCanvas.getLinesPerPage() - rem;
					pagedCanvas.setFit(false);
				} else {
					rem = pagedCanvas.getLinesPerPage();
					pagedCanvas.setFit(true);
				}
				pendingLines = rem;
				// 进行对齐分页，计算分页数
				pagedCanvas.setPageCount(lines.length / pagedCanvas.getLinesPerPage() + 1);

			} catch (Exception ex) {
			}
		}
		pagedCanvas.setLines(lines);
		return lines;
	}

	public final void setFont(Font font) {
		this.font = font;
	}

	/**
	 * run() trims this value and compares it ignoring case against "notconvert", "original" and
	 * "txt"; any other value leaves base at -1 and dataStart at 0.
	 */
	public final void setEncoding(String encoding) {
		this.encoding = encoding;
	}
}
