package unnamed;

/**
 * implements Cipher-Block-Chaining (CBC) mode on top of a simple
 * cipher.
 */
  
public final class CbcBlockCipher implements BlockCipher2
{
    /**
     * Keeps its own copy of the IV; cbcV holds the chaining value for the next block.
     */
    private byte[]      iv;
    private byte[]      cbcV;
    private byte[]      cbcNext;
    private int         blockSize;

    private BlockCipher2      cipher = null;
    private boolean     encrypting;

    /**
     * Basic constructor.
     *
     * @param cipher the block cipher to be used as the basis of chaining.
     */
    public CbcBlockCipher(BlockCipher2 cipher)
    {
        this.cipher = cipher;
        this.blockSize = cipher.getBlockSize();

        this.iv = new byte[blockSize];
        this.cbcV = new byte[blockSize];
        this.cbcNext = new byte[blockSize];
    }

    /**
     * initialise the CBC cipher.
     *
     * @param encrypting if true the cipher is initialised for
     *  encryption, if false for decryption.
     * @param params the key and other data required by the cipher.
     * @exception IllegalArgumentException if the initialisation vector
     * does not have the block size.
     */
    public final void init(
    boolean         encrypting,
    ByteContainer params)
    {
        this.encrypting = encrypting;

        // The IV is copied into this object, so later changes to the caller's array have no
        // effect. Without IvParams, the IV from the previous init is kept, or all zero bytes if
        // there was none.
        if (params instanceof IvParams)
        {
            IvParams      ivParam = (IvParams)params;
            byte[]      iv = ivParam.getIv();

            // The IV length must equal the block size.
            if (iv.length != blockSize)
            {
                throw new IllegalArgumentException("initialisation vector must be the same length as block size");
            }

            System.arraycopy(iv, 0, this.iv, 0, iv.length);

            reset();

            cipher.init(encrypting, ivParam.getParameters());
        }
        else
        {
            reset();

            cipher.init(encrypting, params);
        }
    }

    /**
     * return the block size of the underlying cipher.
     *
     * @return the block size of the underlying cipher.
     */

    public final int getBlockSize()
    {
        return cipher.getBlockSize();
    }

    /**
     * Process one block of input from the array in and write it to
     * the out array.
     *
     * @param in the array containing the input data.
     * @param inOff offset into the in array the data starts at.
     * @param out the array the output data will be copied into.
     * @param outOff the offset into the out array the output will start at.
     * @exception InputLengthException if there is a problem with the input data.
     * @return the number of bytes processed and produced.
     */
    public final int processBlock(
    byte[]      in,
    int         inOff,
    byte[]      out,
    int         outOff)
    {
        return (encrypting) ? encryptBlock(in, inOff, out, outOff) :
                            decryptBlock(in, inOff, out, outOff);
    }

    /**
     * reset the chaining vector back to the IV and reset the underlying
     * cipher.
     */
    public final  void reset()
    {
        // Chaining restarts from the IV, so each message must start after a reset or an init.
        System.arraycopy(iv, 0, cbcV, 0, iv.length);

        cipher.reset();
    }

    /**
     * Do the appropriate chaining step for CBC mode encryption.
     *
     * @param in the array containing the data to be encrypted.
     * @param inOff offset into the in array the data starts at.
     * @param out the array the encrypted data will be copied into.
     * @param outOff the offset into the out array the output will start at.
     * @exception InputLengthException if there is a problem with the input data.
     * @return the number of bytes processed and produced.
     */
    private int encryptBlock(
    byte[]      in,
    int         inOff,
        byte[]  out,
        int     outOff)
    	{

        // Exactly one block is read per call, and a short input throws. The out array is not
        // checked here.
        if ((inOff + blockSize) > in.length)
        {
            throw new InputLengthException("input buffer too short");
        }

        /*
         * XOR the cbcV and the input,
         * then encrypt the cbcV
         */
        for (int i = 0; i < blockSize; i++)
        {
            // The plaintext is XORed into cbcV in place, so cbcV then holds the value that is
            // encrypted.
            cbcV[i] ^= in[inOff + i];
        }

        int length = cipher.processBlock(cbcV, 0, out, outOff);

        /*
         * copy ciphertext to cbcV
         */
        System.arraycopy(out, outOff, cbcV, 0, cbcV.length);

        return length;
     
    }

    /**
     * Do the appropriate chaining step for CBC mode decryption.
     *
     * @param in the array containing the data to be decrypted.
     * @param inOff offset into the in array the data starts at.
     * @param out the array the decrypted data will be copied into.
     * @param outOff the offset into the out array the output will start at.
     * @exception InputLengthException if there is a problem with the input data.
     * @return the number of bytes processed and produced.
     */
    private int decryptBlock(
    byte[]      in,
    int         inOff,
        byte[]      out,
        int outOff)
    {

        if ((inOff + blockSize) > in.length)
        {
            throw new InputLengthException("input buffer too short");
        }

        // The ciphertext is saved before decrypting, because in and out may be the same array and
        // the block would be overwritten.
        System.arraycopy(in, inOff, cbcNext, 0, blockSize);

        int length = cipher.processBlock(in, inOff, out, outOff);

        /*
         * XOR the cbcV and the output
         */
        for (int i = 0; i < blockSize; i++)
        {
            out[outOff + i] ^= cbcV[i];
        }

        /*
         * swap the back up buffer into next position
         */
        byte[] tmp;

        // Swapping the buffers avoids allocating a new one; cbcNext now holds the old value and is
        // overwritten on the next call.
        tmp = cbcV;
        cbcV = cbcNext;
        cbcNext = tmp;

        return length;
      
    }
}
