/*
 * Stores and loads mail data in MIDP record stores that act as named tables: settings in "sys",
 * and per-account tables named by a prefix ("acc", "header", "subdir", "uidl") plus the account
 * tag. Most instance methods open a table with openTable, which creates it when missing and keeps
 * it in the shared store field, then read or write, and close it again through closeTable, usually
 * in a finally block. Record 1 of a table usually holds its main serialized value. Most failures
 * are logged at level 2 and reported as null, 0 or false instead of being thrown. Because store is
 * shared, a method that calls getRecordCount while a table is open closes that table first, since
 * getRecordCount reopens store for the header table.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * 
 *	本地数据库操作类
 */
public final class DataTable {
	
	/**
	 * The record store opened by the current call, or null when none is open; every instance
	 * method uses it, so calls on one instance must not overlap.
	 */
	private RecordStore store = null;

	public DataTable() {
	}
	
	/**
	 *	打开指定的本地数据库表
	 * @param sTableName 数据库表名
	 * @param createIfNecessary 如果要打开的数据库表不存在，是否创建该表
	 * @return 表示操作是否成功的布尔值
	 */
	private boolean openTable(String sTableName,boolean createIfNecessary) {
		boolean result =false;
		try {
			store=null;
			store = RecordStore.openRecordStore(sTableName, createIfNecessary);
			result=true;
		} catch (Exception e) {
			// A failed open leaves store null, so a later closeTable has nothing to close.
			store=null;
 			Logger.open();
			Logger.write("打开"+sTableName+"数据表失败，消息："+e,(byte)2);
			Logger.close();
		}
		return result;
	}

	/**
	 * 	关闭数据库表
	 * @return 表示操作是否成功的布尔值
	 */
	private boolean closeTable() {
		// Having nothing open counts as success, so finally blocks can call this even after a
		// nested call has already closed the table.
		if(store==null) return true;
		boolean result =false;
		try {
			store.closeRecordStore();
			store=null;
			result=true;
		} catch (Exception e) {
			// The reference is dropped even when closing fails, so the next open starts from null.
			store=null;
 			Logger.open();
			Logger.write("关闭数据表失败，消息："+e,(byte)2);
			Logger.close();
		}
		return result;
	}
	
	/**
	 * 获取数据表中的记录数目
	 * @param tableName 数据表名称
	 * @return 数据表中的记录数（header表为第一条记录中保存的数量）
	 */
	public final int getRecordCount(String tableName){
		int count=0;
		// Opening with create set means asking about a missing table creates an empty one and
		// reports 0.
		if(openTable(tableName,true)){
			try{
				count=store.getNumRecords();
				// A header table keeps its mail count as an int at the start of record 1, not as
				// its number of records; a header table with one record starting with the int 5
				// reports 5, not 1, and an empty record 1 reports 0.
				if(count>0 && tableName.startsWith("header")){
					count=0;
					byte[] data=store.getRecord(1);
					if(data!=null && data.length>0){
						DataInputStream dis=new DataInputStream(new ByteArrayInputStream(data));
						count=dis.readInt();
						dis.close();
					}
				}
			}catch(Exception e){
	   			Logger.open();
				Logger.write("获取Header数量失败，消息："+e,(byte)2);
				Logger.close();
				count=0;
			}finally{
				closeTable();
			}
		}
		return count;
	}
	
	/**
	 * 获取数据库的可用空间
	 * @return 数据库的可用空间
	 */
	public final int getAvailableSize(){
		int sz=0;
		// The free space is read through the "sys" table, because getSizeAvailable is asked of an
		// open store.
		if(openTable("sys",true)){
			try{
				sz=store.getSizeAvailable();
			}catch(Exception e){
				Logger.open();
				Logger.write("获取数据库可用空间大小失败，消息："+e,(byte)2);
				Logger.close();
				sz=0;
			}finally{
				closeTable();
			}			
		}
		return sz;
	}
	
	/**
	 * 获取系统对象
	 * @return 系统对象
	 */
	public final MailSettings getSystemInfo(){
		MailSettings settings=null;
		if(openTable("sys",true)){
			try{
				int count=store.getNumRecords();
				// When "sys" already has records, record 1 is decoded as the settings, then the
				// table is closed before the loop because getRecordCount reuses store.
				if(count >0){
					byte[]data=store.getRecord(1);
					settings=(MailSettings) MailCodec.deserialize(data, "sys");
					closeTable();
					// The account list is space-separated tags; a leading "*" is stripped before
					// the header table name is formed, so "*2 5" sums the counts of header2 and
					// header5 into the total mail count.
					String[] accountSort=MailUtils.split(settings.getAccountList()," ");
					int retryCounter=0;
					if(accountSort.length>0){
						for(int i=0;i<accountSort.length;i++){
							String tempTableName=null;
							if(accountSort[i].startsWith("*")){
								tempTableName="header"+accountSort[i].substring(1, accountSort[i].length());
							}else{
								tempTableName="header"+accountSort[i];
							}
							retryCounter+=getRecordCount(tempTableName);
						}
					}
					settings.setTotalMailCount(retryCounter);
				}else{
					// On first use the empty "sys" table gets default settings written as its
					// first record, and those defaults are returned.
					settings=new MailSettings();
					settings.reset();
					byte[] data=MailCodec.writeSystemRecord(settings);
					store.addRecord(data, 0, data.length);
				}
			}catch(Exception e){
				Logger.open();
				Logger.write("获取系统对象失败，消息："+e,(byte)2);
				Logger.close();
				settings=null;
			}finally{
				// In the populated branch the table was already closed earlier, so this call only
				// returns true.
				closeTable();
			}
		}
		return settings;
	}
	
	/**
	 * 获取指定标号的账户对象
	 * @param tag 标号
	 * @return 指定标号的账户对象
	 */
	public final MailConfig getAccount(String tag){
		String tableName="acc"+tag;
		MailConfig account=null;
		if(openTable(tableName,true)){
			try{
				// A freshly created empty acc table has no record 1, so getRecord throws and null
				// is returned after logging.
				byte data[]=store.getRecord(1);
				account=(MailConfig)MailCodec.deserialize(data, "acc");
				// The account name is set from the tag after decoding, not taken from the record.
				account.setAccountName(tag);
			}catch(Exception e){
				Logger.open();
				Logger.write("获取帐户对象失败，消息："+e,(byte)2);
				Logger.close();
				account=null;
			}finally{
				closeTable();
			}
		}
		return account;
	}
	
	/**
	 * 获取自定义文件夹数组
	 * @param tag 邮箱帐户标号
	 * @return 自定义文件夹数组
	 */
	public final Category[] getCustomFolders(String tag){
		String tableName="subdir"+tag;
		Category[] customFolders=null;
		if(openTable(tableName,true)){
			try{
				// Record 1 of a subdir table holds the folder list; records after it hold move
				// conditions, read by getMoveConditions.
				if(store.getNumRecords()>0){
					byte[] data=store.getRecord(1);
					if(data!=null && data.length>0){
						customFolders=MailCodec.readNamedIds(data);
					}
				}
			}catch(Exception e){
				Logger.open();
				Logger.write("获取自定义文件夹对象失败，消息："+e,(byte)2);
				Logger.close();
				customFolders=null;
			}finally{
				closeTable();
			}
		}
		return customFolders;
	}
	
	/**
	 * 获取邮箱转移条件数组
	 * @param accountTag 邮箱帐户标号
	 * @return 已排序的邮箱转移条件数组
	 */
	public final MailFolderInfo[] getMoveConditions(String accountTag){
		String tableName="subdir"+accountTag;
		MailFolderInfo[] moveConditions=null;
		if(openTable(tableName,true)){
			try{
				int count=store.getNumRecords();
				// More than one record is needed because record 1 is the folder list; the array
				// gets one slot for each of the others.
				if(count>1){
					// With no filter or comparator the enumeration order is up to the platform;
					// the sort below sets the order returned.
					RecordEnumeration re=store.enumerateRecords(null, null, false); 
					moveConditions =new MailFolderInfo[count-1];
					int subl=0;
					while(re.hasNextElement()){
						int id=re.nextRecordId();
						if(id!=1){
							byte[] data=store.getRecord(id);
							moveConditions[subl]=(MailFolderInfo)MailCodec.deserialize(data,"subdir");
							// The record id is kept so the caller can later update or delete this
							// condition through updateRecord or deleteRecord.
							moveConditions[subl].setSecondaryId(id);
							subl++;
						}
					}
					moveConditions=sortMoveConditions(moveConditions);
				}
			}catch(Exception e){
				Logger.open();
				Logger.write("获取转移条件对象失败，消息："+e,(byte)2);
				Logger.close();
				moveConditions=null;
			}finally{
				closeTable();
			}
		}
		return moveConditions;
	}
	
	/**
	 * 获取指定邮箱中邮件对象的数组
	 * @param accountTag 邮箱帐户标号
	 * @return 指定邮箱中邮件对象的数组
	 */
	public final MailItem[] getHeaders(String accountTag){
		String tableName="header"+accountTag;
		MailItem[] header=null;
		if(openTable(tableName,true)){
			try{
				int count=store.getNumRecords();
				if(count>0){
					byte[] data=store.getRecord(1);
					if(data!=null && data.length>0){
						header=MailCodec.readReceipts(data);
						for(int i=0;i<header.length;i++){
							// Each decoded item is tagged with the account it was loaded from.
							header[i].setSource(accountTag);
						}
					}
				}
			}catch(Exception e){
				Logger.open();
				Logger.write("获取Header对象失败，消息："+e,(byte)2);
				Logger.close();
				header=null;
			}finally{
				closeTable();
			}
		}
		return header;
	}
	
	/**
	 * 获取指定邮箱中已读邮件的UIDL
	 * @param tag 邮箱帐户标号
	 * @return 已读邮件的UIDL
	 */
	public final Vector getReceivedUidls(String tag){
		String tableName="uidl"+tag;
		Vector uidls=null;
		if(openTable(tableName,true)){
			try{
				int count=store.getNumRecords();
				// An empty table or empty record 1 gives null, not an empty Vector.
				if(count>0){
					byte[] data=store.getRecord(1);
					if(data!=null&& data.length>0){
						uidls=MailCodec.readStringVector(data);
					}
				}
			}catch(Exception e){
				Logger.open();
				Logger.write("getReceivedUIDL():获取已读邮件对象的UIDL失败，消息："+ e,(byte)2);
 				Logger.close();	
				uidls=null;
			}finally{
				closeTable();
			}
		}
		return uidls;
	}
	
	/**
	 * 获取邮箱账户数组
	 * @param paras 以空格分隔的帐户标号
	 * @param header 是否获取邮件头数量
	 * @return 邮箱账户数组
	 */
	public final MailConfig[] getAccounts(String paras,boolean header){
		// No tags yields null rather than an empty array.
		if(paras==null||paras.length()<=0||paras.equals("")){
			return null;
		}
		else{
			String[] accounts=MailUtils.split(paras," ");
			Vector temp=new Vector(2);
			MailConfig account=null;
			byte[] data=null;
			// The logger stays open across the loop; an account that fails to load is logged and
			// skipped while the others are still returned.
			Logger.open();				
			for(int i=0;i<accounts.length;i++){
				// The "*" mark is removed in place so both the table name and the account name use
				// the bare tag.
				if(accounts[i].startsWith("*")){
					accounts[i]=accounts[i].substring(1, accounts[i].length());
				}
				if(openTable("acc"+accounts[i],true)){
					try{
						data=store.getRecord(1);
						account=(MailConfig)MailCodec.deserialize(data, "acc");
						account.setAccountName(accounts[i]);
						if(header){
							// The acc table must be closed first because getRecordCount reopens
							// store for the header table and closes it, leaving the finally below
							// with nothing to close.
							closeTable();
							account.setMaxPages(getRecordCount("header"+accounts[i]));
						}
						temp.addElement(account);
					}catch(Exception e){
						Logger.write("打开标号为"+accounts[i]+"的帐户表失败，消息："+e,(byte)2);
					}finally{
						closeTable();
					}
				}
			}
			Logger.close();				
			// Only accounts that loaded are returned; if none did, the result is null.
			if(temp.size()>0){
				MailConfig[] result=new MailConfig[temp.size()];
				temp.copyInto(result);
				return result;
			}else{
				return null;
			}
		}
	}

	/**
	 * 获取当前帐号的附件转换数据
	 * @param tag 帐号标志
	 * @return 附件转换数据对象
	 */
	public final FileTypeRegistry getAttachType(String tag){
		String tableName="acc"+tag;
		FileTypeRegistry attachType=null;
		if(openTable(tableName,true)){
			try{
				// Attachment type data lives in record 2 of the acc table; with fewer records a
				// default is built, appended and returned.
				if(store.getNumRecords()>=2){
					byte[] data=store.getRecord(2);
					attachType=(FileTypeRegistry)MailCodec.deserialize(data, "attType");
				}
				else{
					attachType=new FileTypeRegistry();
					attachType.buildSummary();
					byte[] data=MailCodec.serialize(attachType);
					store.addRecord(data,0,data.length);
				}
			}catch(Exception e){
				Logger.open();
				Logger.write("获取帐户"+tag+"的附件转换数据失败，消息："+e.getMessage(),(byte)2);
				Logger.close();
				attachType=null;
			}finally{
				closeTable();
			}
		}
		return attachType;
	}
	
	/**
	 * 删除指定名称的数据表
	 * @param tableName 要删除的数据表名称
	 * @return 表示操作是否成功的布尔值
	 */
	public static boolean deleteTable(String tableName){
		boolean result=false;
		try {
			// A table that does not exist counts as deleted, so deleting the same name twice
			// returns true both times.
			RecordStore.deleteRecordStore(tableName);
			result=true;
		} catch(RecordStoreNotFoundException ns){
			result=true;
		}catch (Exception e) {
			Logger.open();
			Logger.write("删除"+tableName+"数据表失败，消息："+e,(byte)2);
			Logger.close();
		}
		return result;
	}
	
	/**
	 * 根据指定的数据表名删除指定ID的数据记录
	 * @param tb 数据库表名
	 * @param id 要删除的数据的record ID
	 * @return 表示删除操作是否成功的布尔值
	 */
	public final boolean deleteRecord(String tb,int id){
		boolean result=false;
		if(openTable(tb, true)){
			try{
				// Ids at or beyond getNextRecordID, or not above 0, are skipped and still reported
				// as success; an in-range id that was already deleted throws, is logged and
				// returns false.
				if(id >0 && id<store.getNextRecordID()){
					store.deleteRecord(id);
				}
				result=true;
			}catch(Exception e){
				result=false;
				Logger.open();
				Logger.write("删除"+tb+"的第"+id+"条数据记录失败，消息："+e,(byte)2);
				Logger.close();
			}finally{closeTable();}
		}
		return result;
	}
	
	/**
	 * 根据指定数据表名和指定id，批量删除表中的数据
	 * @param tb 数据表名
	 * @param indeces 待删除记录标号
	 * @return 删除失败的记录标号
	 */
	public final int[] deleteRecords(String tb,int[] indeces){
		// Failures are recorded as positions in indeces, not record ids: deleting {3, 7, 9} where
		// only 7 fails returns {1}.
		int[] faillist=new int[indeces.length];
		int l=0;
		if(openTable(tb, true)){
			Logger.open();
			for(int i=0;i<indeces.length;i++){
				try{
					store.deleteRecord(indeces[i]);
				}catch(Exception e){
					faillist[l]=i;
					l++;
					Logger.write("删除"+tb+"的第"+i+"条数据记录失败，消息："+e,(byte)2);
				}
			}
			Logger.close();
			closeTable();
			// Null means every delete worked; a full array means every one failed; otherwise a
			// trimmed copy holds the failed positions.
			if(l==0){
				return null;
			}else if (l==faillist.length){
				return faillist;
			}else{
				int[] result=new int[l];
				for(int i=0;i<l;i++){
					result[i]=faillist[i];
				}
				return result;
			}
		}else{
			// If the table cannot be opened, the input array itself is returned.
			return indeces;
		}
	}
	
	/**
	 * 往指定的数据库表中添加记录
	 * @param tableName 数据库表名
	 * @param value 需要添加到数据表的值
	 * @return 新记录的ID，失败时为0
	 */
	public final int addRecord(String tableName,Object value){
		int id=0;
		if(openTable(tableName,true)){
			byte[] data=MailCodec.serialize(value);
			try {
				// Record ids start at 1, so 0 can mark failure.
				id=store.addRecord(data,0,data.length);
				
			} catch (Exception e) {
	 			Logger.open();
				Logger.write("向"+tableName+"数据表添加记录失败，消息："+e,(byte)2);
				Logger.close();				
				id=0;
			}finally{
				closeTable();
			}
		}
		return id;
	}
	
	/**
	 * 保存指定账户的邮件头
	 * @param accountTag 帐户标志
	 * @param header 邮件头数组
	 * @return 表示保存操作是否成功的布尔值
	 */
	public final boolean saveHeaders(String accountTag,MailItem[] header){
		boolean result=false;
		String tableName="header"+accountTag;
		if(openTable(tableName,true)){
			// With no headers, record 1 is written with zero length, which getHeaders and
			// getRecordCount read back as none.
			byte[] data=new byte[0];
			int length=0;
			if(header!=null&&header.length>0){
				data =MailCodec.writeMailAccounts(header);
				length=data.length;
			}
			try {
				int count=store.getNumRecords();
				// Record 1 is overwritten when the table has records, otherwise a first record is
				// added.
				if(count>0){
					store.setRecord(1,data,0,length);
				}
				else{
					store.addRecord(data,0,length);
				}
				result=true;
			}catch(RecordStoreFullException e){
				Logger.open();
				Logger.write("Header数据表空间不足，导致更新Header记录失败，消息："+e,(byte)2);
				Logger.close();
				result=false;
			}catch (Exception e) {
 				Logger.open();
				Logger.write("更新Header记录失败，消息："+e,(byte)2);
				Logger.close();				
				result=false;
			}finally{
				closeTable();
			}
		}
		return result;
	}
	
	/**
	 * 保存新的已读邮件的UID到系统中
	 * @param tag 邮箱标识号
	 * @return 表示保存操作是否成功的布尔值
	 */
	public final boolean saveReceivedUidls(String tag,Vector uidls){
		String tableName="uidl"+tag;
		boolean result=false;
		if(openTable(tableName,true)){
			byte[] data=null;
			int dlen=0;
			// An empty or null list is stored as a zero-length record, which RecordStore accepts
			// with null data, and getReceivedUidls then reads back as null.
			if(uidls!=null && uidls.size()>0){
				data=MailCodec.writeStringVector(uidls);
				dlen=data.length;
			}
			try{
				int count=store.getNumRecords();
				if(count>0){
					store.setRecord(1,data,0,dlen);
				}else{
					store.addRecord(data,0,dlen);
				}
				result=true;
			}catch(Exception e){
	 			Logger.open();
				Logger.write("更新已读邮件的UID记录失败，消息："+e,(byte)2);
	 			Logger.close();	
				result=false;
			}finally{
				closeTable();
			}
		}
		return result;
	}
	
	/**
	 * 保存指定邮箱账户的自定义文件夹
	 * @param tag 邮箱标识号
	 * @param customFolders 自定义文件夹对象数组
	 * @return 表示保存操作是否成功的布尔值
	 */
	public final boolean saveCustomFolders(String tag,Category[] customFolders){
		String tableName="subdir"+tag;
		byte[] data;
		boolean result=false;
		int size=0;
		if(openTable(tableName,true)){
			// No folders are stored as a zero-length record 1, which getCustomFolders reads back
			// as null.
			if(customFolders!=null && customFolders.length>0){
				data=MailCodec.writeCategories(customFolders);
				size=data.length;
			}else{
				data=null;
			}
			try{
				int count=store.getNumRecords();
				if(count>0){
					store.setRecord(1,data,0,size);
				}else{
					store.addRecord(data,0,size);
				}
				result=true;
			}catch(Exception e){
 				Logger.open();
				Logger.write("更新自定义文件夹记录失败，消息："+e,(byte)2);
				Logger.close();		
				result=false;
			}finally{
				closeTable();
			}
		}
		return result;
	}

	/**
	 * 更新数据库表中的某条记录
	 * @param tb 数据库表名
	 * @param value 新的值
	 * @param id 要更新的记录的ID
	 * @return 成功时为0，失败时为记录ID
	 */
	public final int updateRecord(String tb,Object value,int id){
		boolean result=false;
		if(openTable(tb,true)){
			byte[] data=MailCodec.serialize(value);
			try {
				store.setRecord(id, data, 0, data.length);
				result=true;
			} catch (Exception e) {
 				Logger.open();
				Logger.write("更新"+tb+"数据表记录失败，消息："+e, (byte)2);
				Logger.close();
				result=false;
			}finally{
				closeTable();
			}
		}
		// The return is inverted from a plain id: updating record 4 returns 0 on success and 4 on
		// failure.
		if(result){
			return 0;
		}else{
			return id;
		}
	}
	
	/**
	 * 对邮箱转移条件进行排序
	 * @param moveConditions 邮箱转移条件数组
	 * @return 已排序的邮箱转移条件数组
	 */
	private static MailFolderInfo[] sortMoveConditions(MailFolderInfo[] moveConditions){
		// Bubble sort, ascending by getCount and in place; each pass moves the largest remaining
		// count to the end, so passed shortens the next pass, and a pass with no swaps ends it.
		// Counts 3, 1, 2 become 1, 2, 3 after one pass, and the second pass makes no swaps. Equal
		// counts keep their order because only a strictly greater count swaps.
		int passed=0;
		boolean exchanged=true;
		while(exchanged){
			exchanged=false;
			for(int i=0;i<(moveConditions.length-passed-1);i++){
				if(moveConditions[i].getCount()>moveConditions[i+1].getCount()){
					MailFolderInfo temp=moveConditions[i];
					moveConditions[i]=moveConditions[i+1];
					moveConditions[i+1]=temp;
					exchanged=true;
				}
			}
			passed++;
		}
		return moveConditions;
	}
}
