/*
 * Subclasses Glide's RequestBuilder so that every chained option returns GlideRequest instead of
 * the base type, and callers can keep chaining without casts. Each option override forwards to the
 * same RequestBuilder method and casts the returned builder back, adding no logic of its own. The
 * two package-private constructors either start a fresh request bound to a Glide instance, request
 * manager, transcode class and context, or copy an existing builder for a new transcode class.
 * Download-only requests reuse the copy constructor with File as the transcode type.
 */
package sakh.com.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;
import java.util.List;

/**
 * The type parameter is the kind of result a finished load delivers, such as a Drawable, Bitmap or
 * File.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

 /**
  * Copies the settings of other but targets transcodeClass, switching a configured request to a
  * new result type.
  */
 GlideRequest(@NonNull Class<TranscodeType> transcodeClass, @NonNull RequestBuilder<?> other) {
  super(transcodeClass, other);
 }

 /**
  * Starts an empty request for transcodeClass tied to the given Glide instance, request manager
  * and context.
  */
 GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
              @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
  super(glide, requestManager, transcodeClass, context);
 }

 @Override
 protected GlideRequest<File> getDownloadOnlyRequest() {
  // Builds a File request from this one's settings, then applies Glide's DOWNLOAD_ONLY_OPTIONS;
  // apply already returns GlideRequest, so no cast is needed.
  return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
 }

 @Override
 public GlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier) {
  // Like every override below, this calls the base method and casts its result; the cast assumes
  // the base returns this builder or a copy of the same runtime class.
  return (GlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
 }

 @Override
 public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
  return (GlideRequest<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(flag);
 }

 @Override
 public GlideRequest<TranscodeType> useAnimationPool(boolean flag) {
  return (GlideRequest<TranscodeType>) super.useAnimationPool(flag);
 }

 @Override
 public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean flag) {
  // Passes the cache-only flag through unchanged; with true, Glide fails the load instead of
  // fetching from the source.
  return (GlideRequest<TranscodeType>) super.onlyRetrieveFromCache(flag);
 }

 @Override
 public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
  return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
 }

 @Override
 public GlideRequest<TranscodeType> priority(@NonNull Priority
                                              priority) {
  return (GlideRequest<TranscodeType>) super.priority(priority);
 }

 @Override
 public GlideRequest<TranscodeType> placeholder(@Nullable Drawable placeholder) {
  // The Drawable and resource-id overloads of placeholder, fallback and error each forward to the
  // matching base overload.
  return (GlideRequest<TranscodeType>) super.placeholder(placeholder);
 }

 @Override
 public GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
  return (GlideRequest<TranscodeType>) super.placeholder(resourceId);
 }

 @Override
 public GlideRequest<TranscodeType> fallback(@Nullable Drawable drawable) {
  return (GlideRequest<TranscodeType>) super.fallback(drawable);
 }

 @Override
 public GlideRequest<TranscodeType> fallback(@DrawableRes int resourceId) {
  return (GlideRequest<TranscodeType>) super.fallback(resourceId);
 }

 @Override
 public GlideRequest<TranscodeType> error(@Nullable Drawable drawable) {
  return (GlideRequest<TranscodeType>) super.error(drawable);
 }

 @Override
 public GlideRequest<TranscodeType> error(@DrawableRes int resourceId) {
  return (GlideRequest<TranscodeType>) super.error(resourceId);
 }

 @Override
 public GlideRequest<TranscodeType> theme(@Nullable Resources.Theme theme) {
  return (GlideRequest<TranscodeType>) super.theme(theme);
 }

 @Override
 public GlideRequest<TranscodeType> skipMemoryCache(boolean skip) {
  return (GlideRequest<TranscodeType>) super.skipMemoryCache(skip);
 }

 /**
  * Sets a fixed target size in pixels; the single-argument form below uses one value for both
  * width and height.
  */
 @Override
 public GlideRequest<TranscodeType> override(int width, int height) {
  return (GlideRequest<TranscodeType>) super.override(width, height);
 }

 @Override
 public GlideRequest<TranscodeType> override(int size) {
  return (GlideRequest<TranscodeType>) super.override(size);
 }

 @Override
 public GlideRequest<TranscodeType> signature(@NonNull Key signature) {
  return (GlideRequest<TranscodeType>) super.signature(signature);
 }

 @Override
 public <Y> GlideRequest<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y y) {
  return (GlideRequest<TranscodeType>) super.set(option, y);
 }

 @Override
 public GlideRequest<TranscodeType> decode(@NonNull Class<?> clazz) {
  return (GlideRequest<TranscodeType>) super.decode(clazz);
 }

 @Override
 public GlideRequest<TranscodeType> encodeFormat(@NonNull Bitmap.CompressFormat compressFormat) {
  return (GlideRequest<TranscodeType>) super.encodeFormat(compressFormat);
 }

 @Override
 public GlideRequest<TranscodeType> encodeQuality(int quality) {
  return (GlideRequest<TranscodeType>) super.encodeQuality(quality);
 }

 @Override
 public GlideRequest<TranscodeType> frame(long l) {
  return (GlideRequest<TranscodeType>) super.frame(l);
 }

 @Override
 public GlideRequest<TranscodeType> format(@NonNull DecodeFormat decodeFormat) {
  return (GlideRequest<TranscodeType>) super.format(decodeFormat);
 }

 @Override
 public GlideRequest<TranscodeType> disallowHardwareConfig() {
  return (GlideRequest<TranscodeType>) super.disallowHardwareConfig();
 }

 @Override
 public GlideRequest<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
  return (GlideRequest<TranscodeType>) super.downsample(strategy);
 }

 @Override
 public GlideRequest<TranscodeType> timeout(int timeout) {
  return (GlideRequest<TranscodeType>) super.timeout(timeout);
 }

 /**
  * SuppressLint silences the unused-return-value lint check on this and the following
  * transformation overrides.
  */
 @SuppressLint("CheckResult")
 @Override
 public GlideRequest<TranscodeType> optionalCenterCrop() {
  return (GlideRequest<TranscodeType>) super.optionalCenterCrop();
 }

 @SuppressLint("CheckResult")
 @Override
 public GlideRequest<TranscodeType> centerCrop() {
  return (GlideRequest<TranscodeType>) super.centerCrop();
 }

 @SuppressLint("CheckResult")
 @Override
 public GlideRequest<TranscodeType> optionalFitCenter() {
  return (GlideRequest<TranscodeType>) super.optionalFitCenter();
 }

 @SuppressLint("CheckResult")
 @Override
 public GlideRequest<TranscodeType> fitCenter() {
  return (GlideRequest<TranscodeType>) super.fitCenter();
 }

 @SuppressLint("CheckResult")
 @Override
 public GlideRequest<TranscodeType> optionalCenterInside() {
  return (GlideRequest<TranscodeType>) super.optionalCenterInside();
 }

 @SuppressLint("CheckResult")
 @Override
 public GlideRequest<TranscodeType> centerInside() {
  return (GlideRequest<TranscodeType>) super.centerInside();
 }

 @SuppressLint("CheckResult")
 @Override
 public GlideRequest<TranscodeType> optionalCircleCrop() {
  return (GlideRequest<TranscodeType>) super.optionalCircleCrop();
 }

 @SuppressLint("CheckResult")
 @Override
 public GlideRequest<TranscodeType> circleCrop() {
  return (GlideRequest<TranscodeType>) super.circleCrop();
 }

 @SuppressLint("CheckResult")
 @Override
 public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap> transform) {
  return (GlideRequest<TranscodeType>) super.transform(transform);
 }

 @SuppressLint("CheckResult")
 @Override
 public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap>... transformations) {
  return (GlideRequest<TranscodeType>) super.transform(transformations);
 }

 @Deprecated
 @SuppressLint("CheckResult")
 @Override
 public GlideRequest<TranscodeType> transforms(@NonNull Transformation<Bitmap>... transformations) {
  // Kept deprecated to match the base method it overrides; it forwards the array unchanged.
  return (GlideRequest<TranscodeType>) super.transforms(transformations);
 }

 @SuppressLint("CheckResult")
 @Override
 public GlideRequest<TranscodeType> optionalTransform(Transformation<Bitmap> transform) {
  return (GlideRequest<TranscodeType>) super.optionalTransform(transform);
 }

 @SuppressLint("CheckResult")
 @Override
 public <Y> GlideRequest<TranscodeType> optionalTransform(@NonNull Class<Y> clazz, @NonNull Transformation<Y> transform) {
  return (GlideRequest<TranscodeType>) super.optionalTransform(clazz, transform);
 }

 @SuppressLint("CheckResult")
 @Override
 public <Y> GlideRequest<TranscodeType> transform(@NonNull Class<Y> clazz, @NonNull Transformation<Y> transform) {
  return (GlideRequest<TranscodeType>) super.transform(clazz, transform);
 }

 @SuppressLint("CheckResult")
 @Override
 public GlideRequest<TranscodeType> dontTransform() {
  return (GlideRequest<TranscodeType>) super.dontTransform();
 }

 @SuppressLint("CheckResult")
 @Override
 public GlideRequest<TranscodeType> dontAnimate() {
  return (GlideRequest<TranscodeType>) super.dontAnimate();
 }

 @Override
 public GlideRequest<TranscodeType> apply(@NonNull BaseRequestOptions<?> o) {
  // Merges the given options into this request; settings in o replace earlier values of the same
  // setting.
  return (GlideRequest<TranscodeType>) super.apply(o);
 }

 @Override
 public GlideRequest<TranscodeType> transition(@NonNull TransitionOptions<?, ? super TranscodeType> o) {
  // Sets how the loaded result animates in; the wildcard bound lets options for a supertype of
  // TranscodeType apply.
  return (GlideRequest<TranscodeType>) super.transition(o);
 }

 @Override
 public GlideRequest<TranscodeType> listener(@Nullable RequestListener<TranscodeType> l) {
  // listener replaces any earlier listeners, while addListener below appends one.
  return (GlideRequest<TranscodeType>) super.listener(l);
 }

 @Override
 public GlideRequest<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> listener) {
  return (GlideRequest<TranscodeType>) super.addListener(listener);
 }

 @Override
 public GlideRequest<TranscodeType> error(@Nullable RequestBuilder<TranscodeType> errorBuilder) {
  // Runs errorBuilder in place of this request when this one fails.
  return (GlideRequest<TranscodeType>) super.error(errorBuilder);
 }

 @Override
 public GlideRequest<TranscodeType> error(@Nullable Object errorPlaceholder) {
  return (GlideRequest<TranscodeType>) super.error(errorPlaceholder);
 }

 @Override
 public GlideRequest<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
  return (GlideRequest<TranscodeType>) super.thumbnail(thumbnailRequest);
 }

 /**
  * Final because SafeVarargs is allowed only on methods that cannot be overridden.
  */
 @SuppressLint("CheckResult")
 @Override
 @SafeVarargs
 public final GlideRequest<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType>... thumbnailRequests) {
  return (GlideRequest<TranscodeType>) super.thumbnail(thumbnailRequests);
 }

 @Override
 public GlideRequest<TranscodeType> thumbnail(@Nullable List<RequestBuilder<TranscodeType>> thumbnailRequests) {
  // Starts the given thumbnail requests alongside the main one.
  return (GlideRequest<TranscodeType>) super.thumbnail(thumbnailRequests);
 }

 @Deprecated
 @Override
 public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
  // Deprecated like the base version; the float scales the main request's size to get the
  // thumbnail's size.
  return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier);
 }

 @Override
 public GlideRequest<TranscodeType> load(@Nullable Object model) {
  // The load overloads set the model the request fetches; the Object form accepts any type Glide
  // has a loader for.
  return (GlideRequest<TranscodeType>) super.load(model);
 }

 @Override
 public GlideRequest<TranscodeType> load(@Nullable Bitmap bitmap) {
  return (GlideRequest<TranscodeType>) super.load(bitmap);
 }

 @Override
 public GlideRequest<TranscodeType> load(@Nullable Drawable drawable) {
  return (GlideRequest<TranscodeType>) super.load(drawable);
 }

 @Override
 public GlideRequest<TranscodeType> load(@Nullable String string) {
  return (GlideRequest<TranscodeType>) super.load(string);
 }

 @Override
 public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
  return (GlideRequest<TranscodeType>) super.load(uri);
 }

 @Override
 public GlideRequest<TranscodeType> load(@Nullable File file) {
  return (GlideRequest<TranscodeType>) super.load(file);
 }

 @Override
 public GlideRequest<TranscodeType> load(@RawRes @DrawableRes @Nullable Integer resourceId) {
  // The annotations accept either a raw or a drawable resource id.
  return (GlideRequest<TranscodeType>) super.load(resourceId);
 }

 @Deprecated
 @Override
 public GlideRequest<TranscodeType> load(@Nullable URL url) {
  return (GlideRequest<TranscodeType>) super.load(url);
 }

 @Override
 public GlideRequest<TranscodeType> load(@Nullable byte[] model) {
  // Loads from an in-memory byte array.
  return (GlideRequest<TranscodeType>) super.load(model);
 }

 @NonNull
 @CheckResult
 @Override
 public GlideRequest<TranscodeType> clone() {
  // Returns a separate GlideRequest copy, so options set on the copy leave this builder untouched.
  return (GlideRequest<TranscodeType>) super.clone();
 }
}
