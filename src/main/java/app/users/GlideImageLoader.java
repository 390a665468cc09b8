package app.users;

import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

public abstract class GlideImageLoader
{
    public static final c1.f_2 DEFAULT_OPTIONS = (c1.f_2)((c1.f_2)((c1.f_2)((c1.f_2) new c1.f_2().d(M0.m_2.b)).i(K0.a_2.PREFER_RGB_565)).w(5000)).m(200, 200);

    public static void loadImage(RequestManager dst, String src, ImageView view)
    {
        if(src == null || src.length() < 5)
            src="";
        if(src.equals(view.getTag()))
            return;
        view.setTag(src);
        if(dst == null){
            view.setImageResource(2131231076);
            return;
        }else{
            ((RequestBuilder)((RequestBuilder)((RequestBuilder)((RequestBuilder)dst.q(src.isEmpty() ? null : src).n(2131231075)).g(2131231076)).h()).e()).F(view);
            return;
        }
    }

}
