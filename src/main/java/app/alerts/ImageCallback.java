/*
 * OkHttp callback that decodes a downloaded image into the shared result holder and then meets the
 * waiting downloadImage thread at the barrier. onResponse and onFailure both end at
 * barrier.await(), so the caller is released after a success or a failure alike. After a failure,
 * result keeps its null element.
 */
package app.alerts;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ImageCallback implements Callback {
    final CyclicBarrier barrier;
    final Ref.ObjectRef<Bitmap> result;

    ImageCallback(CyclicBarrier barrier, Ref.ObjectRef<Bitmap> result) {
        this.barrier = barrier;
        this.result = result;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        // An unsuccessful status leaves result.element unset, which downloadImage treats as no image.
        if (response.isSuccessful()) {
            Ref.ObjectRef<Bitmap> target = this.result;
            Bitmap bitmap;
            if (response.body() != null) {
                ResponseBody body = response.body();
                Intrinsics.checkNotNull(body);
                // BitmapFactory.decodeStream returns null for bytes it cannot decode, which
                // downloadImage treats as no image.
                bitmap = BitmapFactory.decodeStream(body.byteStream());
            } else {
                bitmap = null;
            }

            // Written before the await, so the caller reads this value once the barrier releases
            // it.
            target.element = bitmap;
        }
        // The response is closed before the await, so the connection is released while the barrier
        // is pending; the bitmap has already been read from the stream.
        response.close();

        try {
            this.barrier.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (BrokenBarrierException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(Call call, IOException e) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(e, "e");

        try {
            this.barrier.await();
        } catch (InterruptedException interrupted) {
            interrupted.printStackTrace();
        } catch (BrokenBarrierException broken) {
            broken.printStackTrace();
        }

    }
}
