package me.lanvitia.lib.network.adapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import me.lanvitia.lib.network.AbstractResponseProcessor;
import me.lanvitia.lib.network.BusinessException;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;

/**
 * For non-RESTful APIs that answer HTTP 200 with an error code in the body: a body that is a
 * {@link Result} with a code other than 200 is emitted as a BusinessException.
 */
public class NonRestfulAdapterFactory extends CallAdapter.Factory {

    /**
     * The envelope of a non-RESTful response.
     */
    public interface Result {
        int getCode();

        String getMessage();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returning null lets Retrofit ask the next factory for call types other than Observable.
        if (getRawType(returnType) != Observable.class) {
            return null;
        }
        // The next factory after this one builds the Observable; this adapter only adds a mapping
        // step to it.
        @SuppressWarnings("unchecked")
        final CallAdapter<Object, Observable<Object>> delegate =
                (CallAdapter<Object, Observable<Object>>) retrofit.nextCallAdapter(this, returnType, annotations);
        return new CallAdapter<Object, Observable<?>>() {
            @Override
            public Type responseType() {
                return delegate.responseType();
            }

            @Override
            public Observable<?> adapt(Call<Object> call) {
                return delegate.adapt(call).map(new Func1<Object, Object>() {
                    @Override
                    public Object call(Object body) {
                        // Bodies that do not implement Result pass through unchanged. An exception
                        // thrown inside map reaches subscribers as onError.
                        if (body instanceof Result && ((Result) body).getCode() != AbstractResponseProcessor.STATUS_OK) {
                            throw new BusinessException(((Result) body).getCode(), ((Result) body).getMessage());
                        }
                        return body;
                    }
                });
            }
        };
    }
}
