package unnamed;

public interface BlockCipher2 {

    /**
     * init chooses encryption or decryption before any blocks are processed.
     */
    void init(boolean forEncryption, ByteContainer parameters);

    int getBlockSize();

    int processBlock(byte []src, int srcOff, byte []dest, int destOff);

    void reset();
}
