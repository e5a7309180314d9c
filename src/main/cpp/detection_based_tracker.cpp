// The native side of com.branobex.main.diag.detect.DetectionBasedTracker (library "detection_based_tracker"):
// the face search on a captured picture and the skin analysis inside the face (pores, red areas, melanin spots).
// Built by the Maven build against the system's OpenCV 4; the Mats are the Java side's own cv::Mat objects,
// handed over by address.
#include <jni.h>

#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>
#include <opencv2/objdetect.hpp>

#include <algorithm>
#include <map>
#include <memory>
#include <mutex>
#include <stdexcept>
#include <string>
#include <vector>

#ifndef OPENCV_DATA_DIR
#define OPENCV_DATA_DIR "/usr/share/opencv4"
#endif

using namespace cv;

namespace
{

const char *FACE_CASCADE = "haarcascade_frontalface_default.xml";

// Pictures are searched at most this large (longer side); the rects are scaled back.
const int SEARCH_SIZE = 640;

// Without a minimum face size, the smallest face searched, as a share of the picture's shorter side.
const double MIN_FACE = 0.1;

// The analysis works in units of the face width: these are the sizes at a face 300 pixels wide.
const double UNIT_FACE = 300.0;

struct Tracker
{
    std::string cascadeDir;
    int minFaceSize;
};

// One classifier per cascade file for the whole process: a tracker is made for every picture and
// the Java side never releases it, so the tracker itself stays small.
std::shared_ptr<CascadeClassifier> classifier(const std::string &path)
{
    static std::mutex lock;
    static std::map<std::string, std::shared_ptr<CascadeClassifier>> loaded;

    std::lock_guard<std::mutex> guard(lock);
    std::shared_ptr<CascadeClassifier> &slot = loaded[path];
    if (!slot)
    {
        std::shared_ptr<CascadeClassifier> cascade = std::make_shared<CascadeClassifier>();
        if (!cascade->load(path))
        {
            CV_Error(Error::StsObjectNotFound, "cannot load the face cascade " + path);
        }
        slot = cascade;
    }
    return slot;
}

void throwJava(JNIEnv *env, const char *className, const char *message)
{
    jclass cls = env->FindClass(className);
    if (cls == nullptr)
    {
        env->ExceptionClear();
        cls = env->FindClass("java/lang/Exception");
    }
    env->ThrowNew(cls, message);
}

// Runs a native step and hands any C++ failure to Java as an exception: OpenCV's as CvException.
template <typename Step>
void guarded(JNIEnv *env, Step step)
{
    try
    {
        step();
    }
    catch (const cv::Exception &e)
    {
        throwJava(env, "org/opencv/core/CvException", e.what());
    }
    catch (const std::exception &e)
    {
        throwJava(env, "java/lang/Exception", e.what());
    }
    catch (...)
    {
        throwJava(env, "java/lang/Exception", "unknown native failure");
    }
}

int odd(double size)
{
    int n = std::max(3, cvRound(size));
    return n % 2 == 0 ? n + 1 : n;
}

// The part of the face the skin is read from: an ellipse inside the face rect without the eyes
// and brows, the nostrils and the mouth, and only pixels of skin colour.
Mat skinMask(const Mat &face)
{
    int w = face.cols;
    int h = face.rows;
    Mat mask = Mat::zeros(face.size(), CV_8U);
    ellipse(mask, Point(w / 2, h / 2), Size(cvRound(w * 0.45), cvRound(h * 0.5)), 0, 0, 360, Scalar(255), FILLED);
    ellipse(mask, Point(cvRound(w * 0.3), cvRound(h * 0.34)), Size(cvRound(w * 0.17), cvRound(h * 0.13)), 0, 0, 360, Scalar(0), FILLED);
    ellipse(mask, Point(cvRound(w * 0.7), cvRound(h * 0.34)), Size(cvRound(w * 0.17), cvRound(h * 0.13)), 0, 0, 360, Scalar(0), FILLED);
    ellipse(mask, Point(w / 2, cvRound(h * 0.68)), Size(cvRound(w * 0.13), cvRound(h * 0.06)), 0, 0, 360, Scalar(0), FILLED);
    ellipse(mask, Point(w / 2, cvRound(h * 0.86)), Size(cvRound(w * 0.22), cvRound(h * 0.1)), 0, 0, 360, Scalar(0), FILLED);

    Mat ycrcb;
    Mat skin;
    cvtColor(face, ycrcb, COLOR_BGR2YCrCb);
    inRange(ycrcb, Scalar(0, 133, 77), Scalar(255, 185, 135), skin);
    Mat kernel = getStructuringElement(MORPH_ELLIPSE, Size(odd(w / 25.0), odd(w / 25.0)));
    morphologyEx(skin, skin, MORPH_CLOSE, kernel);
    return mask & skin;
}

// Dark spots narrower than the kernel: the black-hat of the lightness, over a threshold.
Mat darkSpots(const Mat &lightness, int kernelSize, double threshold)
{
    Mat blackHat;
    Mat spots;
    Mat kernel = getStructuringElement(MORPH_ELLIPSE, Size(kernelSize, kernelSize));
    morphologyEx(lightness, blackHat, MORPH_BLACKHAT, kernel);
    cv::threshold(blackHat, spots, threshold, 255, THRESH_BINARY);
    return spots;
}

// Keeps the connected parts of a binary map whose area lies in [minArea, maxArea]; returns their
// count and total area.
void keepParts(Mat &bin, int minArea, int maxArea, int &count, int &area)
{
    Mat labels;
    Mat stats;
    Mat centroids;
    int n = connectedComponentsWithStats(bin, labels, stats, centroids, 8, CV_32S);
    std::vector<uchar> keep(n, 0);
    count = 0;
    area = 0;
    for (int i = 1; i < n; i++)
    {
        int a = stats.at<int>(i, CC_STAT_AREA);
        if (a >= minArea && a <= maxArea)
        {
            keep[i] = 255;
            count++;
            area += a;
        }
    }
    for (int y = 0; y < bin.rows; y++)
    {
        const int *label = labels.ptr<int>(y);
        uchar *out = bin.ptr<uchar>(y);
        for (int x = 0; x < bin.cols; x++)
        {
            out[x] = keep[label[x]];
        }
    }
}

void outline(Mat &picture, const Mat &bin, const Scalar &colour, int thickness)
{
    std::vector<std::vector<Point>> contours;
    findContours(bin.clone(), contours, RETR_EXTERNAL, CHAIN_APPROX_NONE);
    drawContours(picture, contours, -1, colour, thickness, LINE_8);
}

// Finds the pores, red areas and melanin spots inside the face rect (clamped to the BGR picture)
// and marks them on their own copies of it. info: [0] pores count, [1] pores area, [2] red count,
// [3] red area, [6] melanin count, [7] melanin area (in pixels); [4] and [5] stay 0.
void findAll(const Mat &picture, Rect face, Mat &pores, Mat &red, Mat &melanin, int info[8])
{
    CV_Assert(picture.type() == CV_8UC3);
    CV_Assert(pores.size() == picture.size() && red.size() == picture.size() && melanin.size() == picture.size());
    face &= Rect(0, 0, picture.cols, picture.rows);
    if (face.area() == 0)
    {
        CV_Error(Error::StsBadArg, "the face lies outside the picture");
    }

    Mat skin = picture(face);
    double unit = face.width / UNIT_FACE;
    Mat mask = skinMask(skin);

    Mat lab;
    cvtColor(skin, lab, COLOR_BGR2Lab);
    std::vector<Mat> channels;
    split(lab, channels);

    // Red areas: clearly redder (a*) than the face's median skin, and not mere specks.
    Mat hist;
    int histSize = 256;
    float range[] = {0, 256};
    const float *ranges[] = {range};
    int channel = 0;
    calcHist(&channels[1], 1, &channel, mask, hist, 1, &histSize, ranges);
    double half = sum(hist)[0] / 2;
    int median = 0;
    double seen = hist.at<float>(0);
    while (seen < half && median < 255)
    {
        seen += hist.at<float>(++median);
    }
    Mat redMap;
    cv::threshold(channels[1], redMap, median + 10, 255, THRESH_BINARY);
    redMap &= mask;
    morphologyEx(redMap, redMap, MORPH_OPEN, getStructuringElement(MORPH_ELLIPSE, Size(3, 3)));
    keepParts(redMap, std::max(4, cvRound(50 * unit * unit)), face.area(), info[2], info[3]);

    // Melanin: larger dark patches that are not red. Pores: small dark dots outside both.
    int poreKernel = odd(11 * unit);
    int poreMax = cvRound(CV_PI * poreKernel * poreKernel / 4);
    int melaninKernel = odd(51 * unit);
    Mat melaninMap = darkSpots(channels[0], melaninKernel, 12) & mask & ~redMap;
    morphologyEx(melaninMap, melaninMap, MORPH_OPEN, getStructuringElement(MORPH_ELLIPSE, Size(3, 3)));
    keepParts(melaninMap, poreMax + 1, cvRound(CV_PI * melaninKernel * melaninKernel / 4), info[6], info[7]);
    Mat poreMap = darkSpots(channels[0], poreKernel, 14) & mask & ~(redMap | melaninMap);
    keepParts(poreMap, 2, poreMax, info[0], info[1]);

    Mat poresFace = pores(face);
    poresFace.setTo(Scalar(255, 255, 0), poreMap);
    Mat redFace = red(face);
    outline(redFace, redMap, Scalar(0, 255, 0), 2);
    Mat melaninFace = melanin(face);
    outline(melaninFace, melaninMap, Scalar(255, 0, 255), 2);
}

}

extern "C"
{

JNIEXPORT jlong JNICALL Java_com_branobex_main_diag_detect_DetectionBasedTracker_nativeCreateObject(JNIEnv *env, jclass, jstring cascadeDir, jint minFaceSize)
{
    Tracker *tracker = new Tracker();
    tracker->minFaceSize = minFaceSize;
    if (cascadeDir == nullptr)
    {
        tracker->cascadeDir = OPENCV_DATA_DIR "/haarcascades";
    }
    else
    {
        const char *dir = env->GetStringUTFChars(cascadeDir, nullptr);
        tracker->cascadeDir = dir;
        env->ReleaseStringUTFChars(cascadeDir, dir);
    }
    return reinterpret_cast<jlong>(tracker);
}

// The faces in an RGBA picture, the largest first.
JNIEXPORT void JNICALL Java_com_branobex_main_diag_detect_DetectionBasedTracker_nativeFindFace(JNIEnv *env, jclass, jlong thiz, jlong matInput, jlong targetRegion)
{
    guarded(env, [&]()
    {
        const Tracker *tracker = reinterpret_cast<Tracker *>(thiz);
        const Mat &picture = *reinterpret_cast<Mat *>(matInput);
        std::shared_ptr<CascadeClassifier> cascade = classifier(tracker->cascadeDir + "/" + FACE_CASCADE);

        Mat gray;
        cvtColor(picture, gray, picture.channels() == 4 ? COLOR_RGBA2GRAY : COLOR_RGB2GRAY);
        double scale = std::min(1.0, (double) SEARCH_SIZE / std::max(gray.cols, gray.rows));
        if (scale < 1.0)
        {
            resize(gray, gray, Size(), scale, scale, INTER_AREA);
        }
        equalizeHist(gray, gray);
        int minSize = tracker->minFaceSize > 0 ? cvRound(tracker->minFaceSize * scale)
                                               : cvRound(std::min(gray.cols, gray.rows) * MIN_FACE);

        std::vector<Rect> faces;
        cascade->detectMultiScale(gray, faces, 1.1, 3, 0, Size(minSize, minSize));
        std::stable_sort(faces.begin(), faces.end(), [](const Rect &a, const Rect &b)
        {
            return a.area() > b.area();
        });
        for (Rect &face : faces)
        {
            face = Rect(cvRound(face.x / scale), cvRound(face.y / scale), cvRound(face.width / scale), cvRound(face.height / scale));
        }
        *reinterpret_cast<Mat *>(targetRegion) = Mat(faces, true);
    });
}

JNIEXPORT void JNICALL Java_com_branobex_main_diag_detect_DetectionBasedTracker_nativeFindObjectsAll(JNIEnv *env, jclass, jlong, jlong matPics,
        jint wx, jint wy, jint ww, jint wh, jlong matObjectsPores, jlong matObjectsRed, jlong matObjectsMelanine, jintArray infoContour)
{
    guarded(env, [&]()
    {
        int info[8] = {0};
        findAll(*reinterpret_cast<Mat *>(matPics), Rect(wx, wy, ww, wh), *reinterpret_cast<Mat *>(matObjectsPores),
                *reinterpret_cast<Mat *>(matObjectsRed), *reinterpret_cast<Mat *>(matObjectsMelanine), info);
        env->SetIntArrayRegion(infoContour, 0, 8, info);
    });
}

}
