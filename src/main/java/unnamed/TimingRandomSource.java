/*
 * Produces bytes from timing jitter. A helper thread spins a volatile counter while generateBytes
 * sleeps one millisecond at a time, taking a sample each time the counter has changed since the
 * last sample.
 */
package unnamed;

final class TimingRandomSource implements Runnable {
    private volatile int count;

    private volatile boolean stopFlag;

    TimingRandomSource(HashHelper owner) {
        count = 0;
        stopFlag = false;
    }

    public final void run() {
        while(!stopFlag){
            count++;
        }
    }

    public final byte[] generateBytes(int flag, boolean newData) {
        Thread rand = new Thread(this);
        byte data[] = new byte[flag];
        count = 0;
        stopFlag = false;
        int i = 0;
        rand.start();
        int bits;
        if(newData){
            bits = flag;
        }else{
            bits = flag << 3;
        }
        // When newData is true, each byte is the low 8 bits of one sample. Otherwise eight low
        // bits are shifted into each byte, so flag 2 takes 16 samples, with j from 0 to 7 filling
        // data[0].
        for(int j = 0; j < bits; j++) {
            while(count == i)
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException e) { }
            i = count;
            if(newData){
                data[j] = (byte) i;
            }else{
                int k = j / 8;
                data[k] = (byte) (data[k] << 1);
                data[k] = (byte) (data[k] | i & 1);
            }
        }

        // Setting this ends the counting thread's loop.
        stopFlag = true;
        return data;
    }
}
