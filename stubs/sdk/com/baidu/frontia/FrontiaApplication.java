// Stand-in for the Baidu Frontia SDK (com.baidu.frontia.FrontiaApplication): Baidu push's Application.
package com.baidu.frontia;

import android.app.Application;

/** The Application base Baidu push asks for; it adds nothing. */
public class FrontiaApplication extends Application {
}
