package app.alerts;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import e3.b0_2;
import e3.c0_2;
import e3.d_2;
import e3.e_2;

import java.io.IOException;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

import app.util.f_2;
import app.util.h_2;

/**
 * Handles the response for downloadImage and releases its waiting thread through the shared
 * two-party barrier.
 */
public final class ImageCallback implements e_2 {
    final CyclicBarrier barrier;
    final h_2<Bitmap> result;

    ImageCallback(CyclicBarrier barrier, h_2<Bitmap> result) {
        this.barrier = barrier;
        this.result = result;
    }

    @Override
    public void a(d_2 call, b0_2 response) throws IOException {
        f_2.e(call, "call");
        f_2.e(response, "response");
        // An unsuccessful status leaves result.e unset, which downloadImage treats as no image.
        if (response.q()) {
            h_2<Bitmap> target = this.result;
            Bitmap bitmap;
            if (response.c() != null) {
                c0_2 body = response.c();
                f_2.c(body);
                // decodeStream returns null for data it cannot decode.
                bitmap = BitmapFactory.decodeStream(body.c());
            } else {
                bitmap = null;
            }

            target.e = bitmap;
        }

        try {
            this.barrier.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (BrokenBarrierException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void b(d_2 call, IOException e) {
        f_2.e(call, "call");
        f_2.e(e, "e");

        // The failure path must also await, otherwise downloadImage never returns.
        try {
            this.barrier.await();
        } catch (InterruptedException interrupted) {
            interrupted.printStackTrace();
        } catch (BrokenBarrierException broken) {
            broken.printStackTrace();
        }

    }
}
