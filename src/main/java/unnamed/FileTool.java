package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileTool {
   /**
    * Set by open: 0 when the file already existed, or was readable in read mode, and 1 when open
    * had to create it; a failed read-mode open leaves it unchanged.
    */
   private byte openState = 1;
   /**
    * Access mode given to open: 1 opens read-only, while 2 and 3 may create the file and are both
    * opened as Connector.READ_WRITE.
    */
   private int mode;
   private OutputStream outputStream = null;
   /**
    * Set by a successful Connector.open in open and set back to null by close.
    */
   public FileConnection connection = null;

   public FileTool() {
   }

   /**
    * Returns false for a null or empty path. For modes 2 and 3, checkPath creates any missing
    * folders first, and its result code is not checked.
    */
   public final boolean open(String path, int mode) {
      if (path != null && !path.equals("") && path.length() >= 0) {
         this.mode = mode;
         if (this.mode == 3 || this.mode == 2) {
            checkPath(path);
         }

         try {
            path = path.startsWith("/") ? path : AppResources.defaultDirPath + path;
            // Mode 2 is passed as 3, so a write-mode connection can also call exists and canWrite.
            this.connection = (FileConnection)Connector.open("file://" + path, this.mode == 2 ? 3 : this.mode);
            boolean exists = this.connection.exists();
            // In read mode a missing or unreadable file is an error, and no file is created.
            if (this.mode == 1) {
               if (exists && this.connection.canRead()) {
                  this.openState = 0;
                  return true;
               } else {
                  Logger.open();
                  Logger.write("打开" + path + "文件不存在", (byte)2);
                  Logger.close();
                  return false;
               }
            } else {
               // For writing, a missing file is created empty, and the result then depends only on
               // canWrite.
               if (!exists) {
                  this.connection.create();
                  this.openState = 1;
               } else {
                  this.openState = 0;
               }

               if (!this.connection.canWrite()) {
                  return false;
               } else {
                  return true;
               }
            }
         } catch (Exception e) {
            // close also sets connection to null, so the instance cannot be used after a failed
            // open.
            this.close();
            Logger.open();
            Logger.write("打开" + path + "文件失败，消息：" + e, (byte)2);
            Logger.close();
            return false;
         }
      } else {
         return false;
      }
   }

   public final byte getOpenState() {
      return this.openState;
   }

   /**
    * Replaces the whole file content with data, using the connection that open set.
    */
   public final boolean write(byte[] data) {
      OutputStream out = null;

      boolean written;
      try {
         // An output stream from FileConnection starts at offset 0 and does not cut the file, so
         // old bytes past the new data would stay without this truncate.
         if (this.connection.fileSize() > 0L) {
            this.connection.truncate(0L);
         }

         out = this.connection.openOutputStream();
         written = writeChunks(data, out);
      } catch (Exception e) {
         Logger.open();
         Logger.write("写入数据失败，消息：" + e, (byte)2);
         Logger.close();
         return false;
      } finally {
         if (out != null) {
            try {
               out.close();
            } catch (Exception e) {
            }
         }

      }

      // writeChunks logs its own errors, so a false result here has already been logged.
      return written;
   }

   // writes in blocks of 2048 bytes when the data is larger than one block
   private static boolean writeChunks(byte[] data, OutputStream out) {
      long length = (long)data.length;

      try {
         if (length > 2048L) {
            long offset = 0L;
            int chunkSize = 2048;
            boolean more = true;
            int chunk = 1;
            int end = 0;

            while(more) {
               // The end of block n is n*2048, capped at length. With length 5000, the ends are
               // 2048, 4096 and then 5000.
               end = chunk << 11 >= length ? (int)length : chunk << 11;
               more = end == length ? false : true;
               if (!more) {
                  // The last block holds only what is left: for 5000 bytes it is 5000 - 2*2048 =
                  // 904, written from offset 4096.
                  chunkSize = (int)(length - (long)((chunk - 1) << 11));
               } else {
                  chunkSize = 2048;
               }

               out.write(data, (int)offset, chunkSize);
               // Each block is flushed before the next one is written.
               out.flush();
               offset = (long)end;
               ++chunk;
            }

            return true;
         } else {
            // Data of up to 2048 bytes is written in a single call.
            out.write(data);
            out.flush();
            return true;
         }
      } catch (Exception e) {
         Logger.open();
         Logger.write("写入数据失败，消息：" + e, (byte)2);
         Logger.close();
         return false;
      }
   }

   /**
    * The caller owns the returned stream and must close it; the result is null if it cannot be
    * opened.
    */
   public final InputStream openInput() {
      try {
         InputStream in = this.connection.openInputStream();
         return in;
      } catch (Exception e) {
         Logger.open();
         Logger.write("打开输入流失败，消息：" + e, (byte)2);
         Logger.close();
         return null;
      }
   }

   public final byte[] readAll() {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      InputStream in = null;

      try {
         // The size is taken before the stream opens, so the loop reads exactly that many bytes.
         long fileSize = this.connection.fileSize();
         in = this.connection.openInputStream();
         long readSoFar = 0L;
         boolean more = true;
         int chunk = 1;
         byte[] buffer = new byte[2048];
         int end = 0;

         while(more) {
            // Reads in 2048-byte steps up to fileSize. An empty file gives end 0 and reads
            // nothing, so the result is an empty array.
            end = chunk << 11 >= fileSize ? (int)fileSize : chunk << 11;
            more = end == fileSize ? false : true;
            // Each step asks for at most 2048 bytes, which fits the buffer. For a 3000-byte file
            // this reads 2048 bytes and then 952.
            readFully(in, out, buffer, end - (int)readSoFar);
            readSoFar = (long)end;
            ++chunk;
         }

         byte[] result = out.toByteArray();
         return result;
      } catch (Exception e) {
         Logger.open();
         Logger.write("读取数据失败，消息：" + e, (byte)2);
         Logger.close();
         // On any error the bytes read so far are dropped and null is returned.
         return null;
      } finally {
         if (in != null) {
            try {
               in.close();
            } catch (Exception e) {
            }
         }

      }
   }

   /**
    * Copies exactly count bytes from in to out through buffer, which must hold count bytes. A
    * read may return fewer bytes than asked, so it reads until count is reached; the end of the
    * stream before that throws.
    */
   private static void readFully(InputStream in, OutputStream out, byte[] buffer, int count) throws IOException {
      for(int done = 0; done < count; ) {
         // Asking only for what is left keeps the read from taking bytes that belong to the next
         // block.
         int read = in.read(buffer, 0, count - done);
         if (read < 0) {
            throw new IOException("unexpected end of file");
         }

         out.write(buffer, 0, read);
         done += read;
      }
   }

   /**
    * The field becomes null even when closing throws, so a second close does nothing.
    */
   public final void close() {
      if (this.connection != null) {
         try {
            this.connection.close();
            this.connection = null;
         } catch (Exception e) {
            this.connection = null;
            Logger.open();
            Logger.write("关闭文件失败，消息：" + e, (byte)2);
            Logger.close();
         }
      }

   }

   /**
    * Returns -1 when the size cannot be read, including when no connection is open.
    */
   public final long getFileSize() {
      try {
         return this.connection.fileSize();
      } catch (Exception e) {
         Logger.open();
         Logger.write("获取文件大小失败，消息：" + e, (byte)2);
         Logger.close();
         return -1L;
      }
   }

   // makes sure the folder part of the path exists, creating it when missing
   private static int checkPath(String path) {
      FileConnection dirConnection = null;
      FileConnection partConnection = null;

      try {
         String source = path;
         String dir = path;
         if (path.indexOf("/") == -1) {
            dir = "";
         } else {
            // A path that ends with '/' is itself the folder. Otherwise the folder is cut after
            // the last slash, so "a/b/c.txt" gives "a/b/" and "c.txt" gives "", which becomes
            // defaultDirPath.
            if (source.charAt(source.length() - 1) != '/') {
               for(int i = source.length() - 1; i >= 0; --i) {
                  if (source.charAt(i) == '/') {
                     dir = source.substring(0, i + 1);
                     break;
                  }
               }
            }
         }

         dir = dir.startsWith("/") ? dir : AppResources.defaultDirPath + dir;
         dirConnection = (FileConnection)Connector.open("file://" + dir, 3);
         // Folders are created only when the target folder is missing.
         if (dirConnection == null || !dirConnection.exists()) {
            Vector parents;
            // parentPaths lists every folder prefix of the full path. When it gives exactly one,
            // that folder is made directly; when it gives more, each is checked from the top down,
            // so a parent always exists before its child is made. A path ending in '/' gives an
            // empty list, and nothing is created.
            if ((parents = parentPaths(path.startsWith("/") ? path : AppResources.defaultDirPath + path)).size() != 1) {
               if (parents.size() > 1) {
                  for(int i = 0; i < parents.size(); ++i) {
                     if (partConnection != null) {
                        partConnection.close();
                     }

                     partConnection = null;
                     partConnection = (FileConnection)Connector.open("file://" + parents.elementAt(i).toString(), 3);
                     if (partConnection == null || !partConnection.exists()) {
                        try {
                           partConnection.mkdir();
                        } catch (Exception e) {
                           partConnection = null;
                           Logger.open();
                           Logger.write("创建文件夹" + parents.elementAt(i).toString() + "失败，消息：" + e, (byte)2);
                           Logger.close();
                           // A folder that cannot be created stops the walk with -2, and the
                           // folders made before it stay.
                           return -2;
                        }
                     }
                  }

                  if (partConnection != null) {
                     partConnection.close();
                  }

                  partConnection = null;
               }
            } else {
               try {
                  dirConnection.mkdir();
               } catch (Exception e) {
                  dirConnection = null;
                  Logger.open();
                  Logger.write("创建文件夹" + dir + "失败，消息：" + e, (byte)2);
                  Logger.close();
                  return -2;
               }
            }
         }
      } catch (Exception e) {
         Logger.open();
         Logger.write("FileTool.checkPath()方法错误,错误消息为" + e, (byte)2);
         Logger.close();
      } finally {
         try {
            if (dirConnection != null) {
               dirConnection.close();
            }

            if (partConnection != null) {
               partConnection.close();
            }
         } catch (Exception e) {
         }

      }

      return 0;
   }

   /**
    * Copies the open file to path and returns 0 on success, -1 if the target already exists, -2 if
    * the target gives no output stream, and -3 if folders cannot be made or any step throws.
    */
   public final int copy(String path) {
      String fullPath = path.startsWith("/") ? path : AppResources.defaultDirPath + path;
      FileConnection target = null;
      OutputStream out = null;
      InputStream in = null;

      try {
         // checkPath returns 0 or -2, so only -2 skips the copy.
         if (checkPath(fullPath) > -1) {
            target = (FileConnection)Connector.open("file://" + fullPath, 3);
            if (target.exists()) {
               // An existing target is never overwritten; it is left unchanged.
               return -1;
            }

            target.create();
            out = target.openOutputStream();
            if (out == null) {
               return -2;
            }

            in = this.connection.openInputStream();
            // Uses the same 2048-byte block walk as readAll, and flushes the target after each
            // block.
            long fileSize = this.connection.fileSize();
            long copied = 0L;
            boolean more = true;
            int chunk = 1;
            byte[] buffer = new byte[2048];
            int end = 0;

            while(more) {
               end = chunk << 11 >= fileSize ? (int)fileSize : chunk << 11;
               more = end == fileSize ? false : true;
               readFully(in, out, buffer, end - (int)copied);
               out.flush();
               copied = (long)end;
               ++chunk;
            }

            return 0;
         }

         return -3;
      } catch (Exception e) {
         Logger.open();
         Logger.write("复制文件失败，消息：" + e, (byte)2);
         Logger.close();
         return -3;
      } finally {
         try {
            if (target != null) {
               target.close();
            }
         } catch (Exception e) {
         }

         try {
            if (out != null) {
               out.close();
            }
         } catch (Exception e) {
         }

         try {
            if (in != null) {
               in.close();
            }
         } catch (Exception e) {
         }

      }
   }

   public static long getAvailableSize(String root) {
      FileConnection rootConnection = null;
      // A blank root or any failure gives 0, so a caller sees it as no free space.
      if (root != null && root.trim().length() > 0) {
         long available;
         try {
            try {
               rootConnection = (FileConnection)Connector.open("file:///" + root, 3);
            } catch (Exception e) {
               Logger.open();
               Logger.write("打开" + root + "可用空间大小失败line 751，消息：" + e, (byte)2);
               Logger.close();
               return 0L;
            }

            try {
               available = rootConnection.availableSize();
            } catch (Exception e) {
               Logger.open();
               Logger.write("获取" + root + "可用空间大小失败line 764，消息：" + e, (byte)2);
               Logger.close();
               return 0L;
            }
         } catch (Exception e) {
            Logger.open();
            Logger.write("获取" + root + "可用空间大小失败，消息：" + e, (byte)2);
            Logger.close();
            return 0L;
         } finally {
            try {
               if (rootConnection != null) {
                  rootConnection.close();
               }
            } catch (Exception e) {
            }

         }

         return available;
      } else {
         Logger.open();
         Logger.write("没有指定待获取空间大小的路径", (byte)2);
         Logger.close();
         return 0L;
      }
   }

   // true when the storage root holds at least 1 MB of free space
   public static boolean hasFreeSpace() {
      try {
         // Called before defaultDirPath is read.
         MailUtils.fixStoragePath();
         if (AppResources.defaultDirPath != null && AppResources.defaultDirPath.trim().length() > 0) {
            String relativePath = null;
            // Drops the first character, then keeps everything up to and including the next slash,
            // so "/e:/app/" gives the root "e:/".
            int rootEnd = (relativePath = AppResources.defaultDirPath.substring(1, AppResources.defaultDirPath.length())).indexOf("/") + 1;
            String root = relativePath.substring(0, rootEnd);
            long available = 0L;
            available = getAvailableSize(root);
            // 1048576 bytes is 1 MB, so anything less returns false.
            if (available < 1048576L) {
               return false;
            }
         } else {
            Logger.open();
            Logger.write("获取可用空间大小失败，Resource.PATH为空", (byte)2);
            Logger.close();
         }

         return true;
      } catch (Exception e) {
         Logger.open();
         Logger.write("获取可用空间大小失败，消息：" + e, (byte)2);
         Logger.close();
         return false;
      }
   }

   /**
    * Returns the folder's entry names as FileConnection.list gives them, with folders ending in
    * '/'. It returns an empty array for an empty folder and null when the folder is missing or an
    * error occurs.
    */
   public static String[] list(String path) {
      FileConnection dirConnection = null;
      String fullPath = path.startsWith("/") ? path : AppResources.defaultDirPath + path;
      Enumeration names = null;

      try {
         // The folder is opened read-only, since it is only listed.
         if ((dirConnection = (FileConnection)Connector.open("file://" + fullPath, 1)).exists()) {
            names = dirConnection.list();
            // The connection is closed before the names are copied. It is set to null so the
            // finally block does not close it again.
            dirConnection.close();
            dirConnection = null;
            Vector entries = new Vector();

            while(names.hasMoreElements()) {
               entries.addElement((String)names.nextElement());
            }

            String[] result = new String[entries.size()];
            entries.copyInto(result);
            return result;
         }
      } catch (Exception e) {
         Logger.open();
         Logger.write("获取手机根目录失败，消息：" + e, (byte)2);
         Logger.close();
         return null;
      } finally {
         try {
            if (dirConnection != null) {
               dirConnection.close();
            }
         } catch (Exception e) {
         }

      }

      return null;
   }

   // deletes the folder content; files with the log or mail suffix are kept, and then the folder too
   public final boolean deleteRecursive(String path) {
      FileConnection dirConnection = null;
      String fullPath = path.startsWith("/") ? path : AppResources.defaultDirPath + path;

      try {
         if ((dirConnection = (FileConnection)Connector.open("file://" + fullPath, 3)).exists()) {
            Enumeration names;
            // An empty folder is deleted at once through its own connection.
            if ((names = dirConnection.list()).hasMoreElements()) {
               // The connection is closed before the entries are removed, each through its own
               // connection.
               dirConnection.close();
               dirConnection = null;
               boolean deleteDir = true;

               while(names.hasMoreElements()) {
                  String entry;
                  // The entry name is joined directly to fullPath, so fullPath must end with '/'.
                  // Names that end with '/' are subfolders and are cleared in a recursive call.
                  if ((entry = fullPath + (String)names.nextElement()).endsWith("/")) {
                     this.deleteRecursive(entry);
                  } else if (entry.endsWith(Logger.fileSuffix) || entry.endsWith(MailConstants.MAIL_TITLE)) {
                     // Only a kept file directly in this folder blocks deleting the folder. A kept
                     // file in a subfolder leaves that subfolder in place, and deleteFile on this
                     // folder then fails and only logs the failure.
                     deleteDir = false;
                  } else {
                     deleteFile(entry);
                  }
               }

               if (deleteDir) {
                  deleteFile(fullPath);
               }
            } else {
               dirConnection.delete();
               dirConnection.close();
               dirConnection = null;
            }
         }
      } catch (Exception e) {
         Logger.open();
         Logger.write("删除" + fullPath + "文件组失败，消息：" + e.getMessage(), (byte)2);
         Logger.close();
         return false;
      } finally {
         try {
            if (dirConnection != null) {
               dirConnection.close();
            }
         } catch (Exception e) {
         }

      }

      // True unless an exception reaches this method; the results of the recursive calls and of
      // deleteFile are ignored.
      return true;
   }

   /**
    * Deletes one file or empty folder. A missing target still counts as success, and only a null
    * or empty path or a thrown error gives false.
    */
   public static boolean deleteFile(String path) {
      if (path != null && !path.equals("") && path.length() >= 0) {
         FileConnection fileConnection = null;

         try {
            path = path.startsWith("/") ? path : AppResources.defaultDirPath + path;
            fileConnection = (FileConnection)Connector.open("file://" + path, 3);
            if (fileConnection.exists()) {
               fileConnection.delete();
            }
         } catch (Exception e) {
            Logger.open();
            Logger.write("删除" + path + "文件失败，消息：" + e.getMessage(), (byte)2);
            Logger.close();
            return false;
         } finally {
            try {
               if (fileConnection != null) {
                  fileConnection.close();
               }
            } catch (Exception e) {
            }

         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Gives each prefix of path that ends at a slash, except the leading slash, so "/e:/a/b/c.txt"
    * gives "/e:/", "/e:/a/" and "/e:/a/b/". It returns null when the path has no slash and an
    * empty list when the path ends with '/'.
    */
   private static Vector parentPaths(String path) {
      Vector parents = new Vector();
      String source = path;
      if (path.indexOf("/") == -1) {
         return null;
      } else {
         if (source.charAt(source.length() - 1) != '/') {
            for(int i = 0; i < source.length(); ++i) {
               if (source.charAt(i) == '/' && i != 0) {
                  parents.addElement(source.substring(0, i + 1));
               }
            }
         }

         return parents;
      }
   }

   /**
    * Returns the text after the last slash, ignoring a trailing slash, so "/e:/x/y.txt" gives
    * "y.txt" and "a/b/" gives "b/". A path with no slash is returned as it is.
    */
   public static String getFileName(String path) {
      String name = path;
      char[] chars;
      int index = (chars = path.toCharArray()).length - 1;
      if (name.indexOf("/") == -1) {
         return name;
      } else {
         for(; index >= 0; --index) {
            if (chars[index] == '/' && index != chars.length - 1) {
               name = name.substring(index + 1, name.length());
               break;
            }
         }

         return name;
      }
   }

   /**
    * Returns up to length bytes starting at offset. A single read may return fewer bytes than
    * asked, and the result is null when the stream is already at its end.
    */
   public final byte[] readRange(int offset, int length) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      InputStream in = null;

      try {
         in = this.connection.openInputStream();
         byte[] buffer = new byte[length];

         // Skips offset bytes one read at a time. Reads past the end return -1 and are ignored, so
         // an offset past the end gives null below.
         for(int i = 1; i <= offset; ++i) {
            in.read();
         }

         int read;
         if ((read = in.read(buffer, 0, length)) < 0) {
            in.close();
            in = null;
            out.close();
            return null;
         }

         out.write(buffer, 0, read);
         in.close();
         in = null;
         byte[] result = out.toByteArray();
         out.close();
         out = null;
         return result;
      } catch (Exception e) {
         // Errors here are printed and not written through Logger.
         e.printStackTrace();
         if (in != null) {
            try {
               in.close();
            } catch (Exception closeError) {
            }
         }

         try {
            out.close();
         } catch (IOException closeError) {
            closeError.printStackTrace();
         }

         return null;
      }
   }

   /**
    * FileConnection.rename takes a new name in the same folder, not a path. On failure the
    * connection is closed and set to null.
    */
   public final void rename(String newName) {
      try {
         this.connection.rename(newName);
      } catch (Exception e) {
         this.close();
         Logger.open();
         Logger.write("重命名失败，消息：" + e.getMessage(), (byte)2);
         Logger.close();
      }
   }
}
