/*
 * Performs one SMS send off the key-handling thread for PurchaseCanvas and reports the outcome by
 * writing the canvas state: 3 on success, 4 on failure.
 */
package unnamed;

final class SmsSendTask implements Runnable {
    private PurchaseCanvas canvas;
    private final String phoneNumber;
    private final String message;
    private final boolean addCoins;

    SmsSendTask(PurchaseCanvas canvas, String phoneNumber, String message, boolean addCoins) {
        this.canvas = canvas;
        this.phoneNumber = phoneNumber;
        this.message = message;
        this.addCoins = addCoins;
    }

    public final void run() {
        if (PurchaseCanvas.sendSmsFrom(this.canvas, this.phoneNumber, this.message)) {
            this.canvas.state = 3;
            // Progress grows by one divisor only for sends started with addCoins false.
            if (!this.addCoins) {
                SaveData.getInstance().setProgress(SaveData.getInstance().getProgress() + PurchaseCanvas.getSmsInfo(this.canvas).c());
            }
        } else {
            this.canvas.state = 4;
        }
    }
}
