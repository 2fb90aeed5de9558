package me.lanvitia.lib.network.adapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Delivers the results of Observable calls on the main thread; the next factory makes the Observable.
 */
public class ObserveOnMainCallAdapterFactory extends CallAdapter.Factory {

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returning null leaves call types other than Observable to the other factories.
        if (getRawType(returnType) != Observable.class) {
            return null;
        }
        // This factory must be added before the one that creates the Observable, because
        // nextCallAdapter only looks at factories after this one.
        @SuppressWarnings("unchecked")
        final CallAdapter<Object, Observable<?>> delegate =
                (CallAdapter<Object, Observable<?>>) retrofit.nextCallAdapter(this, returnType, annotations);
        return new CallAdapter<Object, Observable<?>>() {
            @Override
            public Type responseType() {
                return delegate.responseType();
            }

            @Override
            public Observable<?> adapt(Call<Object> call) {
                // Only delivery moves to the main thread; the call itself runs wherever the
                // delegate's Observable runs it.
                return delegate.adapt(call).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
