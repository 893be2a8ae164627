/*
 * Holds one mail account's settings in memory: addresses, ports, credentials, limits and several
 * bit-packed option bytes. Most setters store the value as given, null included. setServiceName
 * ignores a blank name. The bit setters keep bits outside their own mask. statusFlags is read and
 * written only under AppState.lock, while every other field is unguarded. Helpers build socket
 * URLs and CONNECT lines from the host and port fields, choosing the scheme from connectionFlags
 * bit 0.
 */
package unnamed;

public final class MailConfig {
	
	/**
	 * 0x03 here and again in the constructor; no setter changes it.
	 */
	private byte encodingMode = 0x03;
	private String serviceName = "cmmail";
	private String accountName = "";     
	private String displayName = ""; 
	private String gatewayNumber = ""; 
	private String emailAddress = "";
	
	private String password = "";
	
	private String serverHost = "";      
	private int serverPort = 0;
	
	private String proxyHost = "";
	private int proxyPort = 0;
	
	private String signature = "";      
	private int gatewayPort = 0;
	
	// low two bits: connection mode; bit 0 set selects socket:// instead of ssl://
	private byte connectionFlags = (byte)0x00;
	/**
	 * Stored as a byte, so the usable range is -128 to 127.
	 */
	private byte maxSegments = (byte)15;
	
	private String smsPort = AppResources.defaultSmsPort;
	private byte maxSmsLength = (byte)9;
	
	private byte priority = (byte)0x01;
	private int maxLines;
	private int maxPages = 0;
	private int downloadSize = 20;
	private String template = "";

	/**
	 * Most bits here mean "off" when set. The default 0x0D sets bits 0, 2 and 3, so send and
	 * notify read as disabled, receive, retry and silent as enabled, backoff as 0x08, and verified
	 * as false.
	 */
	private byte flags = (byte) 0x0D;

	/**
	 * Shared with other threads: accessors lock AppState.lock. Bit 0 is read by isBusy, bit 1 by
	 * isLocked and bit 2 by isGroupView.
	 */
	private byte statusFlags = (byte) 0x00;
	
	/**
	 * maxLines gets its default of 50 only here; the other assignments repeat the field
	 * initialisers.
	 */
	public MailConfig() {
		this.encodingMode = (byte)0x03;
		this.maxLines = 50;
		this.flags = (byte)0x0D;
		this.statusFlags = 0x00;
	}
	
	/**
	 * A null, empty or whitespace-only name leaves the previous name, first "cmmail", in place.
	 */
	public final void setServiceName(String serviceName) {
		if (serviceName != null && serviceName.trim().length() > 0) {
			this.serviceName = serviceName;
		}
	}
	public final void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	public final void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public final void setGatewayNumber(String gatewayNumber) {
		this.gatewayNumber = gatewayNumber;
	}
	public final void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
	public final void setPassword(String password) {
		this.password = password;
	}
	public final void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}
	public final void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}
	public final void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}
	public final void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}
	public final void setGatewayPort(int gatewayPort) {
		this.gatewayPort = gatewayPort;
	}
	public final void setSignature(String signature) {
		this.signature = signature;
	}
	public final void setConnectionMode(byte connectionMode) {
		// Clears bits 0 and 1, then ORs the mode in, so the mode must be 0 to 3 or it spills into
		// higher bits. For example, mode 1 on flags 0x02 gives 0x01.
		connectionFlags = (byte)(connectionFlags & 0xfc | connectionMode);
	}
	public final void setMaxSegments(byte maxSegments) {
		this.maxSegments = maxSegments;
	}
	public final void setMaxSmsLength(byte maxSmsLength) {
		this.maxSmsLength = maxSmsLength;
	}
	public final void setPriority(byte priority) {
		this.priority = priority;
	}
	public final void setSmsPort(String smsPort) {
		this.smsPort = smsPort;
	}
	public final void setSendEnabled(boolean sendEnabled) {
		// Inverted storage: true clears bit 0 and false sets it. The three setters below follow
		// the same pattern for bits 1, 2 and 5.
		flags = (byte)(sendEnabled ? (flags & 0xfe) : (flags | 0x01));
	}

	public final void setReceiveEnabled(boolean receiveEnabled) {
		flags = (byte)(receiveEnabled ? (flags & 0xfd) : (flags | 0x02));
	}

	public final void setNotifyEnabled(boolean notifyEnabled) {
		flags = (byte)(notifyEnabled ? (flags & 0xfb) : (flags | 0x04));
	}

	public final void setBackoffMode(byte backoffMode) {
		// Clears bits 3 and 4 and ORs backoffMode in unshifted, so callers pass 0x00, 0x08, 0x10
		// or 0x18, the same values getBackoffMode returns.
		flags = (byte)(flags & 0xe7 | backoffMode);
	}

	public final void setRetryEnabled(boolean retryEnabled) {
		flags = (byte)(retryEnabled ? (flags & 0xdf) : (flags | 0x20));
	}

	public final void setSilent(boolean silent) {
		flags = (byte)(silent ? (flags & 0xbf) : (flags | 0x40));
	}

	/**
	 * Sets the verified bit whatever the argument; WapPushHandler's setVerified(false) on a pushed
	 * password relies on it to lock that password in AccountForm.
	 */
	public final void setVerified(boolean verified) {
		// Only ever sets bit 7; after this, setFlags is the only way to clear it.
		flags = (byte)(flags | 0x80);
	}
	public final void setFlags(byte flags) {
		this.flags = flags;
	}
	public final void setTemplate(String template) {
		this.template = template;
	}
	public final void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
	}
	public final void setMaxPages(int maxPages) {
		this.maxPages = maxPages;
	}
	public final void setDownloadSize(int downloadSize) {
		this.downloadSize = downloadSize;
	}

	/**
	 * Takes the same lock as getStatusFlags, isBusy and isLocked so that threads see each other's
	 * writes.
	 */
	public final void setStatusFlags(byte statusFlags) {
		synchronized (AppState.lock) {
			this.statusFlags = statusFlags;
		}
	}

	public final byte getEncodingMode() {
		return encodingMode;
	}
	public final String getServiceName() {
		return serviceName;
	}
	public final String getAccountName() {
		return accountName;
	}
	public final String getDisplayName() {
		return displayName;
	}
	public final String getGatewayNumber() {
		return gatewayNumber;
	}
	public final String getEmailAddress() {
		return emailAddress;
	}
	public final String getPassword() {
		return password;
	}
	public final int getServerPort() {
		return serverPort;
	}
	public final String getServerHost() {
		return serverHost;
	}
	
	public final int getProxyPort() {
		return proxyPort;
	}
	public final String getProxyHost() {
		return proxyHost;
	}
	public final int getGatewayPort() {
		return gatewayPort;
	}
	public final String getSignature() {
		return signature;
	}
	/**
	 * Only the low two bits, so the result is 0 to 3.
	 */
	public final byte getConnectionMode() {
		return (byte)(connectionFlags & 0x03);
	}
	public final byte getMaxSegments() {
		return maxSegments;
	}
	public final byte getMaxSmsLength() {
		return maxSmsLength;
	}
	public final byte getPriority() {
		return priority;
	}

	public final String getSmsPort() {
		return smsPort;
	}
	/**
	 * True when bit 0 is clear; with the default 0x0D this returns false.
	 */
	public final boolean isSendEnabled() {
		return (flags & 0x01) == 1 ? false : true;
	}

	public final boolean isReceiveEnabled() {
		return (flags & 0x02) == 2 ? false : true;
	}

	public final boolean isNotifyEnabled() {
		return (flags & 0x04) == 4 ? false : true;
	}

	/**
	 * Returned in place, not shifted down: 0x00, 0x08, 0x10 or 0x18.
	 */
	public final byte getBackoffMode() {
		return (byte)(flags & 0x18);
	}
	public final boolean isRetryEnabled() {
		return (flags & 0x20) == 32 ? false : true;
	}
	
	public final boolean isSilent() {
		return (flags & 0x40) == 64 ? false : true;
	}

	/**
	 * Unlike the other flag readers, a set bit means true.
	 */
	public final boolean isVerified() {
		return (flags & 0x80) == 128 ? true : false;
	}

	public final byte getFlags() {
		return flags;
	}

	public final String getTemplate() {
		return template;
	}
	public final int getMaxLines() {
		return maxLines;
	}
	public final int getMaxPages() {
		return maxPages;
	}
	public final int getDownloadSize() {
		return downloadSize;
	}

	public final String getSocketUrl() {
		return (connectionFlags & 0x01) == 1 ? "socket://" + serverHost + ":" + serverPort : "ssl://" + serverHost + ":" + serverPort;
	}

	/**
	 * Both branches build the same "CONNECT host:port  HTTP/1.0" line, with two spaces before
	 * HTTP.
	 */
	public final String getConnectHeader() {
		return (connectionFlags & 0x01) == 1 ? "CONNECT "+serverHost+":"+serverPort+"  HTTP/1.0" : "CONNECT "+serverHost+":"+serverPort+"  HTTP/1.0";
	}
	public final String getProxySocketUrl() {
		return (connectionFlags & 0x01) == 1 ? "socket://" + proxyHost + ":" + proxyPort : "ssl://" + proxyHost + ":" + proxyPort;
	}
	public final String getProxyConnectHeader() {
		return (connectionFlags & 0x01) == 1 ? "CONNECT "+proxyHost+":"+proxyPort+"  HTTP/1.0" : "CONNECT "+proxyHost+":"+proxyPort+"  HTTP/1.0";
	}

	/**
	 * Copies the byte under the lock and returns the copy.
	 */
	public final byte getStatusFlags() {
		byte statusFlags = 0;
		synchronized (AppState.lock) {
			statusFlags = this.statusFlags;
		}
		return statusFlags;
	}

	/**
	 * True if the password, proxy host, server host or trimmed email address is empty, or either
	 * port is 0. The checked strings must be non-null, since these setters store null as given.
	 */
	public final boolean isConfigIncomplete() {
		boolean isConfigIncomplete = false; 
		if (password.equals("") || proxyHost.equals("") || proxyPort == 0 || serverHost.equals("") || serverPort == 0 || emailAddress.trim().equals("")) {
			isConfigIncomplete = true;
		}
		return isConfigIncomplete;
	}

	/**
	 * Tests bit 0 of statusFlags, the bit setOption writes.
	 */
	public final boolean isBusy() {
		synchronized (AppState.lock) {
			return (statusFlags & 0x01) == 1 ? true : false;
		}
	}

	/**
	 * Tests bit 1 of statusFlags, which is changed only through setStatusFlags.
	 */
	public final boolean isLocked() {
		synchronized (AppState.lock) {
			return (statusFlags & 0x02) == 2 ? true : false;
		}
	}

	// Shown and edited by AccountForm; kept in memory only, the account record has no slot for them.
	private String account = "";
	/**
	 * Defaults to empty, like account, and changes only through setPin.
	 */
	private String pin = "";
	// In-memory mark state of the mail page (MailPageCanvas offers mark or unmark by it).
	private boolean marked = true;

	public final String getAccount() {
		return account;
	}
	public final void setAccount(String account) {
		this.account = account;
	}
	public final String getPin() {
		return pin;
	}
	public final void setPin(String pin) {
		this.pin = pin;
	}
	public final boolean isMarked() {
		return marked;
	}
	public final void setMarked(boolean marked) {
		this.marked = marked;
	}
	/**
	 * Called once a mail's read state is saved; the mark state starts over.
	 */
	public final void notifyChanged() {
		this.marked = true;
	}
	/**
	 * Bit 2 of statusFlags (stored with the account) hides the attachment details: the mail's info
	 * page then shows only the number and total size of its attachments.
	 */
	public final boolean isGroupView() {
		// getStatusFlags takes the lock itself, so this read needs none of its own.
		return (getStatusFlags() & 0x04) == 4;
	}
	/**
	 * Bit 0 of statusFlags (read by isBusy) makes the mail's info page show only the sender (or
	 * the recipient) instead of From, To, Cc and Bcc.
	 */
	public final void setOption(boolean showDetail) {
		// Holding the lock around the read and the write makes the update atomic. The nested calls
		// retake the same monitor, which Java permits.
		synchronized (AppState.lock) {
			setStatusFlags((byte) (showDetail ? getStatusFlags() & 0xfe : getStatusFlags() | 0x01));
		}
	}
	/**
	 * Sets or clears bit 2 of statusFlags, the one isGroupView reads.
	 */
	public final void setGroupView(boolean groupView) {
		// The same locked read-modify-write as setOption, but on bit 2: true sets it, false clears
		// it.
		synchronized (AppState.lock) {
			setStatusFlags((byte) (groupView ? getStatusFlags() | 0x04 : getStatusFlags() & 0xfb));
		}
	}
}
