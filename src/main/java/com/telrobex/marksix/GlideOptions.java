package com.telrobex.marksix;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's RequestOptions type, as Glide's annotation processor generates it. GlideRequests stores
 * every default option set as one of these.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
